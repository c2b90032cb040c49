// Stand-in for Sceneform's PinchGestureRecognizer (com.google.ar.sceneform.ux), which is not
// served: two fingers whose gap changes past the touch slop start a pinch.
package com.google.ar.sceneform.ux;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;

public class PinchGestureRecognizer extends BaseGestureRecognizer<PinchGesture> {
    private float startGap;

    PinchGestureRecognizer(DisplayMetrics displayMetrics) {
        super(displayMetrics);
    }

    @Override
    public void onTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (motionEvent.getPointerCount() != 2) break;
                end();
                startGap = gap(motionEvent);
                gesture = new PinchGesture(hitTestResult == null ? null : hitTestResult.getNode(), startGap);
                break;
            case MotionEvent.ACTION_MOVE:
                if (gesture == null || motionEvent.getPointerCount() < 2) break;
                float gap = gap(motionEvent);
                if (!started) {
                    // The stub starts a pinch on the base class's 0.1 inch slop alone, whereas
                    // Sceneform's pinch uses a smaller slop and also checks the direction each
                    // finger moves.
                    if (Math.abs(gap - startGap) < slopPixels()) break;
                    start();
                }
                gesture.gapDelta = gap - gesture.gap;
                gesture.gapDeltaInches = pixelsToInches(gesture.gapDelta);
                gesture.gap = gap;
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

    private static float gap(MotionEvent e) {
        return (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
    }
}
