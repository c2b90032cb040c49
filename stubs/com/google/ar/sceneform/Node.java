// Stand-in for Sceneform's Node (com.google.ar.sceneform), which is not served: a node of the scene
// graph with its local and world position, rotation and scale, its parent and children, its
// renderable, light and collision shape, lifecycle and touch listeners. Written from the AR SDK's
// callers; nothing is drawn.
package com.google.ar.sceneform;

import android.view.MotionEvent;

import com.google.ar.sceneform.collision.CollisionShape;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Light;
import com.google.ar.sceneform.rendering.Renderable;

import java.util.ArrayList;
import java.util.function.Consumer;

public class Node extends NodeParent {
    public interface LifecycleListener {
        void onActivated(Node node);

        void onDeactivated(Node node);

        void onUpdated(Node node, FrameTime frameTime);
    }

    public interface OnTouchListener {
        boolean onTouch(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    private String name = "Node";
    private NodeParent parent;
    private final Vector3 localPosition = new Vector3();
    private final Quaternion localRotation = new Quaternion();
    private final Vector3 localScale = Vector3.one();
    private boolean enabled = true;
    private boolean active;
    private Renderable renderable;
    private CollisionShape collisionShape;
    private Light light;
    private OnTouchListener onTouchListener;
    private final ArrayList<LifecycleListener> lifecycleListeners = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The parent node, or null when the parent is the scene or there is none. */
    public Node getParent() {
        return parent instanceof Node ? (Node) parent : null;
    }

    /** The AR SDK assigns the parent as a property, which takes the getter's type. */
    public void setParent(Node parent) {
        setParent((NodeParent) parent);
    }

    /** Moves this node under parent (or out of the tree for null), keeping its local transform. */
    public void setParent(NodeParent parent) {
        if (parent == this.parent) return;
        if (this.parent != null) this.parent.detach(this);
        this.parent = parent;
        if (parent != null) parent.attach(this);
        updateActive();
    }

    public Scene getScene() {
        if (parent instanceof Scene) return (Scene) parent;
        return parent instanceof Node ? ((Node) parent).getScene() : null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        updateActive();
    }

    /** Enabled, and in a scene through enabled parents. */
    public boolean isActive() {
        return active;
    }

    public void addLifecycleListener(LifecycleListener listener) {
        if (!lifecycleListeners.contains(listener)) lifecycleListeners.add(listener);
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        lifecycleListeners.remove(listener);
    }

    public void setOnTouchListener(OnTouchListener listener) {
        onTouchListener = listener;
    }

    public Renderable getRenderable() {
        return renderable;
    }

    public void setRenderable(Renderable renderable) {
        this.renderable = renderable;
    }

    /** The shape set on this node, else its renderable's. */
    public CollisionShape getCollisionShape() {
        if (collisionShape != null) return collisionShape;
        return renderable != null ? renderable.getCollisionShape() : null;
    }

    public void setCollisionShape(CollisionShape collisionShape) {
        this.collisionShape = collisionShape;
    }

    public Light getLight() {
        return light;
    }

    public void setLight(Light light) {
        this.light = light;
    }

    public Vector3 getLocalPosition() {
        return new Vector3(localPosition);
    }

    public void setLocalPosition(Vector3 position) {
        localPosition.set(position.x, position.y, position.z);
    }

    public Quaternion getLocalRotation() {
        return new Quaternion(localRotation);
    }

    public void setLocalRotation(Quaternion rotation) {
        Quaternion unit = rotation.normalized();
        localRotation.set(unit.x, unit.y, unit.z, unit.w);
    }

    public Vector3 getLocalScale() {
        return new Vector3(localScale);
    }

    public void setLocalScale(Vector3 scale) {
        localScale.set(scale.x, scale.y, scale.z);
    }

    public Vector3 getWorldPosition() {
        Node parentNode = getParent();
        return parentNode == null ? getLocalPosition() : parentNode.localToWorldPoint(localPosition);
    }

    public void setWorldPosition(Vector3 position) {
        Node parentNode = getParent();
        setLocalPosition(parentNode == null ? position : parentNode.worldToLocalPoint(position));
    }

    public Quaternion getWorldRotation() {
        Node parentNode = getParent();
        return parentNode == null ? getLocalRotation()
                : Quaternion.multiply(parentNode.getWorldRotation(), localRotation);
    }

    public void setWorldRotation(Quaternion rotation) {
        Node parentNode = getParent();
        setLocalRotation(parentNode == null ? rotation
                : Quaternion.multiply(parentNode.getWorldRotation().inverted(), rotation));
    }

    /**
     * Multiplies scales axis by axis and ignores rotation, unlike Sceneform, which reads scale
     * from the world matrix: a child turned 90 degrees about Z under a parent scaled (2, 1, 1)
     * gets (2, 1, 1) here but (1, 2, 1) in Sceneform.
     */
    public Vector3 getWorldScale() {
        Node parentNode = getParent();
        if (parentNode == null) return getLocalScale();
        Vector3 p = parentNode.getWorldScale();
        return new Vector3(p.x * localScale.x, p.y * localScale.y, p.z * localScale.z);
    }

    public void setWorldScale(Vector3 scale) {
        Node parentNode = getParent();
        Vector3 p = parentNode == null ? Vector3.one() : parentNode.getWorldScale();
        setLocalScale(new Vector3(divide(scale.x, p.x), divide(scale.y, p.y), divide(scale.z, p.z)));
    }

    public Vector3 localToWorldPoint(Vector3 point) {
        Vector3 s = getWorldScale();
        Vector3 scaled = new Vector3(point.x * s.x, point.y * s.y, point.z * s.z);
        return Vector3.add(getWorldPosition(), Quaternion.rotateVector(getWorldRotation(), scaled));
    }

    public Vector3 worldToLocalPoint(Vector3 point) {
        Vector3 s = getWorldScale();
        Vector3 p = Quaternion.rotateVector(getWorldRotation().inverted(),
                Vector3.subtract(point, getWorldPosition()));
        return new Vector3(divide(p.x, s.x), divide(p.y, s.y), divide(p.z, s.z));
    }

    public Vector3 localToWorldDirection(Vector3 direction) {
        return Quaternion.rotateVector(getWorldRotation(), direction);
    }

    public Vector3 worldToLocalDirection(Vector3 direction) {
        return Quaternion.rotateVector(getWorldRotation().inverted(), direction);
    }

    /** The world direction this node looks along, its -Z axis. */
    public Vector3 getForward() {
        return localToWorldDirection(Vector3.forward());
    }

    /** Turns the node in world space to look along lookDirection, keeping world up upright. */
    public void setLookDirection(Vector3 lookDirection) {
        setLookDirection(lookDirection, Vector3.up());
    }

    public void setLookDirection(Vector3 lookDirection, Vector3 upDirection) {
        setWorldRotation(Quaternion.lookRotation(lookDirection, upDirection));
    }

    @Override
    public void callOnHierarchy(Consumer<Node> consumer) {
        consumer.accept(this);
        super.callOnHierarchy(consumer);
    }

    /** Passes the touch to this node's listener, then up its parents until one handles it. */
    boolean dispatchTouchEvent(HitTestResult hitTestResult, MotionEvent motionEvent) {
        if (!active) return false;
        if (onTouchListener != null && onTouchListener.onTouch(hitTestResult, motionEvent)) return true;
        Node parentNode = getParent();
        return parentNode != null && parentNode.dispatchTouchEvent(hitTestResult, motionEvent);
    }

    void dispatchUpdate(FrameTime frameTime) {
        if (!active) return;
        for (LifecycleListener listener : new ArrayList<>(lifecycleListeners)) {
            listener.onUpdated(this, frameTime);
        }
        for (Node child : getChildren()) {
            child.dispatchUpdate(frameTime);
        }
    }

    private void updateActive() {
        boolean shouldBeActive = enabled && (parent instanceof Scene
                || (parent instanceof Node && ((Node) parent).isActive()));
        if (shouldBeActive != active) {
            active = shouldBeActive;
            for (LifecycleListener listener : new ArrayList<>(lifecycleListeners)) {
                if (active) listener.onActivated(this); else listener.onDeactivated(this);
            }
        }
        for (Node child : getChildren()) {
            child.updateActive();
        }
    }

    private static float divide(float a, float b) {
        return b == 0f ? 0f : a / b;
    }
}
