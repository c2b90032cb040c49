// Stand-in for Sceneform's Vector3 (com.google.ar.sceneform.math), which is not served: a 3D
// vector with the operations the AR SDK calls, written from its callers.
package com.google.ar.sceneform.math;

public class Vector3 {
    public float x;
    public float y;
    public float z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        set(x, y, z);
    }

    public Vector3(Vector3 v) {
        set(v.x, v.y, v.z);
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vector3 zero() { return new Vector3(); }
    public static Vector3 one() { return new Vector3(1f, 1f, 1f); }
    public static Vector3 up() { return new Vector3(0f, 1f, 0f); }
    public static Vector3 down() { return new Vector3(0f, -1f, 0f); }
    public static Vector3 right() { return new Vector3(1f, 0f, 0f); }
    /** The forward direction is -Z, the direction a node and the camera look along. */
    public static Vector3 forward() { return new Vector3(0f, 0f, -1f); }
    public static Vector3 back() { return new Vector3(0f, 0f, 1f); }

    public static Vector3 add(Vector3 a, Vector3 b) {
        return new Vector3(a.x + b.x, a.y + b.y, a.z + b.z);
    }

    public static Vector3 subtract(Vector3 a, Vector3 b) {
        return new Vector3(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    public static float dot(Vector3 a, Vector3 b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    public static Vector3 cross(Vector3 a, Vector3 b) {
        return new Vector3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }

    public static Vector3 min(Vector3 a, Vector3 b) {
        return new Vector3(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z));
    }

    public static Vector3 max(Vector3 a, Vector3 b) {
        return new Vector3(Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z));
    }

    public static Vector3 lerp(Vector3 a, Vector3 b, float t) {
        return new Vector3(MathHelper.lerp(a.x, b.x, t), MathHelper.lerp(a.y, b.y, t), MathHelper.lerp(a.z, b.z, t));
    }

    /** Angle between two vectors in degrees, 0 to 180; 0 when either has no length. */
    public static float angleBetweenVectors(Vector3 a, Vector3 b) {
        float lengths = a.length() * b.length();
        if (lengths == 0f) return 0f;
        float cos = MathHelper.clamp(dot(a, b) / lengths, -1f, 1f);
        return (float) Math.toDegrees(Math.acos(cos));
    }

    public float lengthSquared() {
        return x * x + y * y + z * z;
    }

    public float length() {
        return (float) Math.sqrt(lengthSquared());
    }

    public Vector3 scaled(float a) {
        return new Vector3(x * a, y * a, z * a);
    }

    public Vector3 negated() {
        return new Vector3(-x, -y, -z);
    }

    /** The unit vector in this direction; the zero vector stays zero. */
    public Vector3 normalized() {
        float length = length();
        return length == 0f ? new Vector3() : scaled(1f / length);
    }

    @Override
    public String toString() {
        return "[x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
