// Stand-in for Sceneform's Box (com.google.ar.sceneform.collision), which is not served: an
// axis-aligned box given by its size and centre, with a real ray test.
package com.google.ar.sceneform.collision;

import com.google.ar.sceneform.math.Vector3;

public class Box extends CollisionShape {
    private final Vector3 size = new Vector3();
    private final Vector3 center = new Vector3();

    public Box() {
        this(Vector3.one(), Vector3.zero());
    }

    public Box(Vector3 size) {
        this(size, Vector3.zero());
    }

    public Box(Vector3 size, Vector3 center) {
        setSize(size);
        setCenter(center);
    }

    public Vector3 getSize() {
        return new Vector3(size);
    }

    public void setSize(Vector3 size) {
        this.size.set(size.x, size.y, size.z);
    }

    public Vector3 getCenter() {
        return new Vector3(center);
    }

    public void setCenter(Vector3 center) {
        this.center.set(center.x, center.y, center.z);
    }

    /** Half the size on each axis. */
    public Vector3 getExtents() {
        return size.scaled(0.5f);
    }

    /**
     * Takes a local origin and direction and returns a distance or -1; Sceneform's shapes instead
     * take a Ray and fill in a RayHit.
     */
    @Override
    public float rayIntersection(Vector3 origin, Vector3 direction) {
        float[] o = {origin.x, origin.y, origin.z};
        float[] d = {direction.x, direction.y, direction.z};
        float[] c = {center.x, center.y, center.z};
        float[] e = {size.x / 2f, size.y / 2f, size.z / 2f};
        float near = 0f;
        float far = Float.MAX_VALUE;
        for (int i = 0; i < 3; i++) {
            float min = c[i] - e[i];
            float max = c[i] + e[i];
            if (Math.abs(d[i]) < 1e-9f) {
                if (o[i] < min || o[i] > max) return -1f;
            } else {
                float t1 = (min - o[i]) / d[i];
                float t2 = (max - o[i]) / d[i];
                near = Math.max(near, Math.min(t1, t2));
                far = Math.min(far, Math.max(t1, t2));
                if (near > far) return -1f;
            }
        }
        return near;
    }

    @Override
    public Box makeCopy() {
        return new Box(size, center);
    }
}
