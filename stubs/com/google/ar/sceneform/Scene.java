// Stand-in for Sceneform's Scene (com.google.ar.sceneform), which is not served: the root of the
// node tree with its camera and sunlight. Each frame it tells its update listeners and its active
// nodes; touches are hit-tested against the nodes' collision shapes and passed to the peek
// listeners and to the touched node.
package com.google.ar.sceneform;

import android.view.MotionEvent;

import com.google.ar.sceneform.collision.CollisionShape;
import com.google.ar.sceneform.collision.Ray;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Light;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Scene extends NodeParent {
    public interface OnUpdateListener {
        void onUpdate(FrameTime frameTime);
    }

    public interface OnPeekTouchListener {
        void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    private final SceneView view;
    private final Camera camera;
    private final Node sunlight;
    private final ArrayList<OnUpdateListener> updateListeners = new ArrayList<>();
    private final ArrayList<OnPeekTouchListener> peekTouchListeners = new ArrayList<>();
    private boolean useHdrLightEstimate;
    private HitTestResult touchTarget;

    public Scene(SceneView view) {
        this.view = view;
        camera = new Camera(this);
        sunlight = new Node();
        sunlight.setName("Sunlight");
        sunlight.setLight(Light.builder(Light.Type.DIRECTIONAL).build());
        sunlight.setParent(this);
    }

    public SceneView getView() {
        return view;
    }

    public Camera getCamera() {
        return camera;
    }

    public Node getSunlight() {
        return sunlight;
    }

    public void setUseHdrLightEstimate(boolean useHdrLightEstimate) {
        this.useHdrLightEstimate = useHdrLightEstimate;
    }

    public void addOnUpdateListener(OnUpdateListener listener) {
        if (!updateListeners.contains(listener)) updateListeners.add(listener);
    }

    public void removeOnUpdateListener(OnUpdateListener listener) {
        updateListeners.remove(listener);
    }

    public void addOnPeekTouchListener(OnPeekTouchListener listener) {
        if (!peekTouchListeners.contains(listener)) peekTouchListeners.add(listener);
    }

    public void removeOnPeekTouchListener(OnPeekTouchListener listener) {
        peekTouchListeners.remove(listener);
    }

    /** Every active node with a collision shape that the ray meets, nearest first. */
    public List<HitTestResult> hitTestAll(Ray ray) {
        List<HitTestResult> results = new ArrayList<>();
        callOnHierarchy(node -> {
            CollisionShape shape = node.getCollisionShape();
            if (!node.isActive() || shape == null) return;
            // The ray is taken into the node's space, where its shape is defined; one unit of the
            // local direction is one metre along the world ray.
            Vector3 origin = node.worldToLocalPoint(ray.getOrigin());
            Vector3 direction = Vector3.subtract(node.worldToLocalPoint(ray.getPoint(1f)), origin);
            float distance = shape.rayIntersection(origin, direction);
            if (distance >= 0f) results.add(new HitTestResult(node, distance, ray.getPoint(distance)));
        });
        results.sort(Comparator.comparingDouble(HitTestResult::getDistance));
        return results;
    }

    public List<HitTestResult> hitTestAll(MotionEvent motionEvent) {
        return hitTestAll(camera.screenPointToRay(motionEvent.getX(), motionEvent.getY()));
    }

    /** The nearest hit, or a result without a node when nothing is hit. */
    public HitTestResult hitTest(MotionEvent motionEvent) {
        Ray ray = camera.screenPointToRay(motionEvent.getX(), motionEvent.getY());
        List<HitTestResult> results = hitTestAll(ray);
        return results.isEmpty() ? new HitTestResult(null, 0f, ray.getOrigin()) : results.get(0);
    }

    /**
     * The node touched on ACTION_DOWN receives the whole gesture; the peek listeners see every
     * event first.
     */
    boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN || touchTarget == null) {
            touchTarget = hitTest(motionEvent);
        }
        HitTestResult target = touchTarget;
        for (OnPeekTouchListener listener : new ArrayList<>(peekTouchListeners)) {
            listener.onPeekTouch(target, motionEvent);
        }
        boolean handled = target.getNode() != null && target.getNode().dispatchTouchEvent(target, motionEvent);
        int action = motionEvent.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) touchTarget = null;
        return handled;
    }

    void dispatchUpdate(FrameTime frameTime) {
        for (OnUpdateListener listener : new ArrayList<>(updateListeners)) {
            listener.onUpdate(frameTime);
        }
        for (Node child : getChildren()) {
            child.dispatchUpdate(frameTime);
        }
    }
}
