// Stand-in for Sceneform's QuaternionEvaluator (com.google.ar.sceneform.math), which is not
// served: lets ObjectAnimator turn a node's rotation by spherical interpolation.
package com.google.ar.sceneform.math;

import android.animation.TypeEvaluator;

public class QuaternionEvaluator implements TypeEvaluator<Quaternion> {
    @Override
    public Quaternion evaluate(float fraction, Quaternion startValue, Quaternion endValue) {
        return Quaternion.slerp(startValue, endValue, fraction);
    }
}
