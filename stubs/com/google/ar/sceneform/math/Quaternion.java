// Stand-in for Sceneform's Quaternion (com.google.ar.sceneform.math), which is not served: a unit
// quaternion (x, y, z, w) for rotations, with the operations the AR SDK calls, written from its
// callers. Angles are in degrees.
package com.google.ar.sceneform.math;

public class Quaternion {
    public float x;
    public float y;
    public float z;
    public float w = 1f;

    public Quaternion() {
    }

    public Quaternion(float x, float y, float z, float w) {
        set(x, y, z, w);
    }

    public Quaternion(Quaternion q) {
        set(q.x, q.y, q.z, q.w);
    }

    /** A rotation of angleDegrees about axis. */
    public Quaternion(Vector3 axis, float angleDegrees) {
        Vector3 unit = axis.normalized();
        double half = Math.toRadians(angleDegrees) / 2.0;
        float sin = (float) Math.sin(half);
        set(unit.x * sin, unit.y * sin, unit.z * sin, (float) Math.cos(half));
        normalize();
    }

    public void set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public static Quaternion axisAngle(Vector3 axis, float angleDegrees) {
        return new Quaternion(axis, angleDegrees);
    }

    /** Euler angles in degrees: applied about Z first, then X, then Y. */
    public static Quaternion eulerAngles(Vector3 degrees) {
        Quaternion qx = axisAngle(Vector3.right(), degrees.x);
        Quaternion qy = axisAngle(Vector3.up(), degrees.y);
        Quaternion qz = axisAngle(Vector3.back(), degrees.z);
        return multiply(multiply(qy, qx), qz);
    }

    /** Hamilton product: the rotation rhs followed by lhs. */
    public static Quaternion multiply(Quaternion lhs, Quaternion rhs) {
        return new Quaternion(
                lhs.w * rhs.x + lhs.x * rhs.w + lhs.y * rhs.z - lhs.z * rhs.y,
                lhs.w * rhs.y - lhs.x * rhs.z + lhs.y * rhs.w + lhs.z * rhs.x,
                lhs.w * rhs.z + lhs.x * rhs.y - lhs.y * rhs.x + lhs.z * rhs.w,
                lhs.w * rhs.w - lhs.x * rhs.x - lhs.y * rhs.y - lhs.z * rhs.z);
    }

    /**
     * The rotation that turns the forward direction (-Z) to forwardInWorld, with the up direction
     * as close to desiredUp as the forward direction allows.
     */
    public static Quaternion lookRotation(Vector3 forwardInWorld, Vector3 desiredUp) {
        Vector3 back = forwardInWorld.normalized().negated();
        Vector3 right = Vector3.cross(desiredUp, back).normalized();
        if (right.lengthSquared() == 0f) {
            // forward is parallel to up: any perpendicular right axis will do
            right = Vector3.cross(Math.abs(back.x) < 0.9f ? Vector3.right() : Vector3.up(), back).normalized();
        }
        Vector3 up = Vector3.cross(back, right);
        return fromAxes(right, up, back);
    }

    /** The rotation whose matrix has the columns right, up and back. */
    private static Quaternion fromAxes(Vector3 r, Vector3 u, Vector3 b) {
        float trace = r.x + u.y + b.z;
        Quaternion q = new Quaternion();
        if (trace > 0) {
            float s = (float) Math.sqrt(trace + 1f) * 2f;
            q.set((u.z - b.y) / s, (b.x - r.z) / s, (r.y - u.x) / s, 0.25f * s);
        } else if (r.x > u.y && r.x > b.z) {
            float s = (float) Math.sqrt(1f + r.x - u.y - b.z) * 2f;
            q.set(0.25f * s, (u.x + r.y) / s, (b.x + r.z) / s, (u.z - b.y) / s);
        } else if (u.y > b.z) {
            float s = (float) Math.sqrt(1f + u.y - r.x - b.z) * 2f;
            q.set((u.x + r.y) / s, 0.25f * s, (b.y + u.z) / s, (b.x - r.z) / s);
        } else {
            float s = (float) Math.sqrt(1f + b.z - r.x - u.y) * 2f;
            q.set((b.x + r.z) / s, (b.y + u.z) / s, 0.25f * s, (r.y - u.x) / s);
        }
        q.normalize();
        return q;
    }

    /** Spherical interpolation along the shorter arc. */
    public static Quaternion slerp(Quaternion start, Quaternion end, float t) {
        Quaternion to = new Quaternion(end);
        float cos = dot(start, end);
        if (cos < 0f) {
            cos = -cos;
            to.set(-to.x, -to.y, -to.z, -to.w);
        }
        float a = 1f - t;
        float b = t;
        if (cos < 0.9995f) {
            double angle = Math.acos(cos);
            double sin = Math.sin(angle);
            a = (float) (Math.sin((1f - t) * angle) / sin);
            b = (float) (Math.sin(t * angle) / sin);
        }
        Quaternion q = new Quaternion(a * start.x + b * to.x, a * start.y + b * to.y,
                a * start.z + b * to.z, a * start.w + b * to.w);
        q.normalize();
        return q;
    }

    public static float dot(Quaternion a, Quaternion b) {
        return a.x * b.x + a.y * b.y + a.z * b.z + a.w * b.w;
    }

    public boolean normalize() {
        float length = (float) Math.sqrt(dot(this, this));
        if (length == 0f) {
            set(0f, 0f, 0f, 1f);
            return false;
        }
        set(x / length, y / length, z / length, w / length);
        return true;
    }

    public Quaternion normalized() {
        Quaternion q = new Quaternion(this);
        q.normalize();
        return q;
    }

    public Quaternion inverted() {
        return new Quaternion(-x, -y, -z, w);
    }

    /** v turned by the rotation q. */
    public static Vector3 rotateVector(Quaternion q, Vector3 v) {
        // v' = v + 2w(u x v) + 2u x (u x v), with u the vector part of q
        Vector3 u = new Vector3(q.x, q.y, q.z);
        Vector3 t = Vector3.cross(u, v).scaled(2f);
        return Vector3.add(Vector3.add(v, t.scaled(q.w)), Vector3.cross(u, t));
    }

    @Override
    public String toString() {
        return "[x=" + x + ", y=" + y + ", z=" + z + ", w=" + w + "]";
    }
}
