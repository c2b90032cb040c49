// Stand-in for Sceneform's ArSceneView (com.google.ar.sceneform), which is not served: a SceneView
// driven by an ARCore session. Each frame it takes the session's latest camera frame and moves the
// scene camera to the device camera's pose.
package com.google.ar.sceneform;

import android.content.Context;
import android.util.AttributeSet;

import com.google.ar.core.Frame;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.PlaneRenderer;

public class ArSceneView extends SceneView {
    private Session session;
    private Frame arFrame;
    private final PlaneRenderer planeRenderer = new PlaneRenderer();

    public ArSceneView(Context context) {
        super(context);
    }

    public ArSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupSession(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    /** The camera frame of the current scene frame, or null before the session has one. */
    public Frame getArFrame() {
        return arFrame;
    }

    public PlaneRenderer getPlaneRenderer() {
        return planeRenderer;
    }

    @Override
    protected void onBeginFrame(FrameTime frameTime) {
        arFrame = session != null ? session.update() : null;
        if (arFrame == null) return;
        Pose pose = arFrame.getCamera().getDisplayOrientedPose();
        float[] q = pose.getRotationQuaternion();
        getScene().getCamera().setWorldPosition(new Vector3(pose.tx(), pose.ty(), pose.tz()));
        getScene().getCamera().setWorldRotation(new Quaternion(q[0], q[1], q[2], q[3]));
    }
}
