// Stand-in for ARCore's Pose (com.google.ar.core), which is not served: a rigid transform, a
// translation and a unit rotation quaternion (x, y, z, w), with the operations the AR SDK calls.
package com.google.ar.core;

public class Pose {
    public static final Pose IDENTITY = new Pose(new float[] {0f, 0f, 0f}, new float[] {0f, 0f, 0f, 1f});

    private final float[] t = new float[3];
    private final float[] q = new float[4];

    public Pose(float[] translation, float[] rotation) {
        System.arraycopy(translation, 0, t, 0, 3);
        System.arraycopy(rotation, 0, q, 0, 4);
    }

    public static Pose makeTranslation(float tx, float ty, float tz) {
        return new Pose(new float[] {tx, ty, tz}, new float[] {0f, 0f, 0f, 1f});
    }

    public static Pose makeRotation(float qx, float qy, float qz, float qw) {
        return new Pose(new float[] {0f, 0f, 0f}, new float[] {qx, qy, qz, qw});
    }

    public static Pose makeRotation(float[] quaternion) {
        return makeRotation(quaternion[0], quaternion[1], quaternion[2], quaternion[3]);
    }

    /** This pose applied after rhs: a point p maps to this(rhs(p)). */
    public Pose compose(Pose rhs) {
        float[] moved = rotate(q, rhs.t);
        float[] rotation = {
                q[3] * rhs.q[0] + q[0] * rhs.q[3] + q[1] * rhs.q[2] - q[2] * rhs.q[1],
                q[3] * rhs.q[1] - q[0] * rhs.q[2] + q[1] * rhs.q[3] + q[2] * rhs.q[0],
                q[3] * rhs.q[2] + q[0] * rhs.q[1] - q[1] * rhs.q[0] + q[2] * rhs.q[3],
                q[3] * rhs.q[3] - q[0] * rhs.q[0] - q[1] * rhs.q[1] - q[2] * rhs.q[2]};
        return new Pose(new float[] {t[0] + moved[0], t[1] + moved[1], t[2] + moved[2]}, rotation);
    }

    public Pose inverse() {
        float[] conjugate = {-q[0], -q[1], -q[2], q[3]};
        float[] moved = rotate(conjugate, t);
        return new Pose(new float[] {-moved[0], -moved[1], -moved[2]}, conjugate);
    }

    /** The point (x, y, z) of this pose's local space in the outer space. */
    public float[] transformPoint(float[] point) {
        float[] moved = rotate(q, point);
        return new float[] {t[0] + moved[0], t[1] + moved[1], t[2] + moved[2]};
    }

    public float tx() { return t[0]; }
    public float ty() { return t[1]; }
    public float tz() { return t[2]; }

    public float[] getTranslation() {
        return t.clone();
    }

    /** {x, y, z, w} */
    public float[] getRotationQuaternion() {
        return q.clone();
    }

    private static float[] rotate(float[] q, float[] v) {
        // v' = v + 2w(u x v) + 2u x (u x v), with u the vector part of q
        float cx = 2f * (q[1] * v[2] - q[2] * v[1]);
        float cy = 2f * (q[2] * v[0] - q[0] * v[2]);
        float cz = 2f * (q[0] * v[1] - q[1] * v[0]);
        return new float[] {
                v[0] + q[3] * cx + (q[1] * cz - q[2] * cy),
                v[1] + q[3] * cy + (q[2] * cx - q[0] * cz),
                v[2] + q[3] * cz + (q[0] * cy - q[1] * cx)};
    }

    @Override
    public String toString() {
        return "t:[x:" + t[0] + ", y:" + t[1] + ", z:" + t[2] + "], q:[x:" + q[0] + ", y:" + q[1]
                + ", z:" + q[2] + ", w:" + q[3] + "]";
    }
}
