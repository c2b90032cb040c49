// Stand-in for Sceneform's Camera (com.google.ar.sceneform), which is not served: the scene's
// camera node; in an AR scene it follows the device camera of each frame. It turns a screen point
// into a world ray through its field of view.
package com.google.ar.sceneform;

import com.google.ar.sceneform.collision.Ray;
import com.google.ar.sceneform.math.Vector3;

public class Camera extends Node {
    private float verticalFovDegrees = 90f;

    Camera(Scene scene) {
        setName("Camera");
        setParent(scene);
    }

    public float getVerticalFovDegrees() {
        return verticalFovDegrees;
    }

    public void setVerticalFovDegrees(float verticalFovDegrees) {
        this.verticalFovDegrees = verticalFovDegrees;
    }

    /** The world ray from the camera through the view's pixel (x, y). */
    public Ray screenPointToRay(float x, float y) {
        Scene scene = getScene();
        float width = scene != null && scene.getView().getWidth() > 0 ? scene.getView().getWidth() : 1f;
        float height = scene != null && scene.getView().getHeight() > 0 ? scene.getView().getHeight() : 1f;
        float tanHalf = (float) Math.tan(Math.toRadians(verticalFovDegrees) / 2.0);
        float ndcX = 2f * x / width - 1f;
        float ndcY = 1f - 2f * y / height;
        Vector3 direction = new Vector3(ndcX * tanHalf * width / height, ndcY * tanHalf, -1f);
        return new Ray(getWorldPosition(), localToWorldDirection(direction));
    }
}
