// Stand-in for Sceneform's AnchorNode (com.google.ar.sceneform), which is not served: a node that
// sits at its ARCore anchor's pose.
package com.google.ar.sceneform;

import com.google.ar.core.Anchor;
import com.google.ar.core.Pose;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;

public class AnchorNode extends Node {
    private Anchor anchor;

    public AnchorNode() {
    }

    public AnchorNode(Anchor anchor) {
        setAnchor(anchor);
    }

    public Anchor getAnchor() {
        return anchor;
    }

    public void setAnchor(Anchor anchor) {
        this.anchor = anchor;
        followAnchor();
    }

    @Override
    public void setParent(NodeParent parent) {
        super.setParent(parent);
        followAnchor();
    }

    /**
     * Reads the pose only when the anchor or parent is set; Sceneform's AnchorNode re-reads it
     * every frame.
     */
    private void followAnchor() {
        if (anchor == null) return;
        Pose pose = anchor.getPose();
        float[] q = pose.getRotationQuaternion();
        setWorldPosition(new Vector3(pose.tx(), pose.ty(), pose.tz()));
        setWorldRotation(new Quaternion(q[0], q[1], q[2], q[3]));
    }
}
