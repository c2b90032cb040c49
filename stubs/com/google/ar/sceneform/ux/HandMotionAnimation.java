// Stand-in for Sceneform's HandMotionAnimation (com.google.ar.sceneform.ux), which is not served:
// moves the hand image round a small circle in its container, the "move your phone" hint.
package com.google.ar.sceneform.ux;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class HandMotionAnimation extends Animation {
    private final View container;

    public HandMotionAnimation(View container, View handImageView) {
        this.container = container;
        setRepeatMode(Animation.RESTART);
        setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float radius = container.getWidth() / 8f;
        double angle = 2 * Math.PI * interpolatedTime;
        t.getMatrix().setTranslate((float) (radius * Math.sin(angle)), (float) (radius * -Math.cos(angle)));
    }
}
