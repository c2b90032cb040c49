// Stand-in for Sceneform's TwistGestureRecognizer (com.google.ar.sceneform.ux), which is not
// served: two fingers whose line turns by more than a few degrees start a twist.
package com.google.ar.sceneform.ux;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;

public class TwistGestureRecognizer extends BaseGestureRecognizer<TwistGesture> {
    private static final float SLOP_DEGREES = 5f;
    private float startAngle;

    TwistGestureRecognizer(DisplayMetrics displayMetrics) {
        super(displayMetrics);
    }

    @Override
    public void onTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (motionEvent.getPointerCount() != 2) break;
                end();
                startAngle = angle(motionEvent);
                gesture = new TwistGesture(hitTestResult == null ? null : hitTestResult.getNode(), startAngle);
                break;
            case MotionEvent.ACTION_MOVE:
                if (gesture == null || motionEvent.getPointerCount() < 2) break;
                float angle = angle(motionEvent);
                if (!started) {
                    if (Math.abs(wrap(angle - startAngle)) < SLOP_DEGREES) break;
                    start();
                }
                gesture.deltaRotationDegrees = wrap(angle - gesture.angle);
                gesture.angle = angle;
                gesture.update();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                end();
                break;
            default:
                break;
        }
    }

    /** Screen y points down, so it is negated to count counter-clockwise turns as positive. */
    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(-(e.getY(1) - e.getY(0)), e.getX(1) - e.getX(0)));
    }

    private static float wrap(float degrees) {
        while (degrees > 180f) degrees -= 360f;
        while (degrees < -180f) degrees += 360f;
        return degrees;
    }
}
