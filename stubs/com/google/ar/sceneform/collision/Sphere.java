// Stand-in for Sceneform's Sphere (com.google.ar.sceneform.collision), which is not served: a
// sphere given by its radius and centre, with a real ray test.
package com.google.ar.sceneform.collision;

import com.google.ar.sceneform.math.Vector3;

public class Sphere extends CollisionShape {
    /**
     * The radius is fixed after construction here; Sceneform's Sphere also has setRadius and
     * setCenter.
     */
    private float radius;
    private final Vector3 center = new Vector3();

    public Sphere(float radius, Vector3 center) {
        this.radius = radius;
        this.center.set(center.x, center.y, center.z);
    }

    public float getRadius() {
        return radius;
    }

    public Vector3 getCenter() {
        return new Vector3(center);
    }

    @Override
    public float rayIntersection(Vector3 origin, Vector3 direction) {
        Vector3 oc = Vector3.subtract(origin, center);
        float a = Vector3.dot(direction, direction);
        float b = 2f * Vector3.dot(direction, oc);
        float c = Vector3.dot(oc, oc) - radius * radius;
        float discriminant = b * b - 4f * a * c;
        if (a == 0f || discriminant < 0f) return -1f;
        float root = (float) Math.sqrt(discriminant);
        float near = (-b - root) / (2f * a);
        float far = (-b + root) / (2f * a);
        if (far < 0f) return -1f;
        return Math.max(near, 0f);
    }

    @Override
    public Sphere makeCopy() {
        return new Sphere(radius, center);
    }
}
