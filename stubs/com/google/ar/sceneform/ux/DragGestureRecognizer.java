// Stand-in for Sceneform's DragGestureRecognizer (com.google.ar.sceneform.ux), which is not
// served: one finger that moves past the touch slop starts a drag; a second finger or lifting the
// finger ends it.
package com.google.ar.sceneform.ux;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;
import com.google.ar.sceneform.math.Vector3;

public class DragGestureRecognizer extends BaseGestureRecognizer<DragGesture> {
    private Vector3 down;

    DragGestureRecognizer(DisplayMetrics displayMetrics) {
        super(displayMetrics);
    }

    @Override
    public void onTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
        Vector3 point = new Vector3(motionEvent.getX(), motionEvent.getY(), 0f);
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                end();
                down = point;
                gesture = new DragGesture(hitTestResult == null ? null : hitTestResult.getNode(), point);
                break;
            case MotionEvent.ACTION_MOVE:
                if (gesture == null) break;
                if (!started) {
                    if (Vector3.subtract(point, down).length() < slopPixels()) break;
                    start();
                }
                gesture.delta.set(point.x - gesture.position.x, point.y - gesture.position.y, 0f);
                gesture.position.set(point.x, point.y, 0f);
                gesture.update();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                end();
                break;
            default:
                break;
        }
    }
}
