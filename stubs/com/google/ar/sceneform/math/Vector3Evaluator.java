// Stand-in for Sceneform's Vector3Evaluator (com.google.ar.sceneform.math), which is not served:
// lets ObjectAnimator move or scale a node by linear interpolation.
package com.google.ar.sceneform.math;

import android.animation.TypeEvaluator;

public class Vector3Evaluator implements TypeEvaluator<Vector3> {
    @Override
    public Vector3 evaluate(float fraction, Vector3 startValue, Vector3 endValue) {
        return Vector3.lerp(startValue, endValue, fraction);
    }
}
