// Stand-in for Sceneform's gesture recognizers (com.google.ar.sceneform.ux), which are not served:
// turns the scene's touch events into gestures and offers each new gesture to the controllers
// that listen.
package com.google.ar.sceneform.ux;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;

import java.util.ArrayList;

public abstract class BaseGestureRecognizer<T extends BaseGesture<T>> {
    public interface OnGestureStartedListener<T extends BaseGesture<T>> {
        void onGestureStarted(T gesture);
    }

    final DisplayMetrics displayMetrics;
    private final ArrayList<OnGestureStartedListener<T>> listeners = new ArrayList<>();
    T gesture;
    boolean started;

    BaseGestureRecognizer(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    public void addOnGestureStartedListener(OnGestureStartedListener<T> listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeOnGestureStartedListener(OnGestureStartedListener<T> listener) {
        listeners.remove(listener);
    }

    void start() {
        started = true;
        for (OnGestureStartedListener<T> listener : new ArrayList<>(listeners)) {
            listener.onGestureStarted(gesture);
        }
    }

    void end() {
        if (gesture != null && started) gesture.finish();
        gesture = null;
        started = false;
    }

    float pixelsToInches(float pixels) {
        return pixels / displayMetrics.xdpi;
    }

    /** Distance in pixels a touch must move before it counts as a gesture. */
    float slopPixels() {
        return 0.1f * displayMetrics.xdpi;
    }

    public abstract void onTouch(HitTestResult hitTestResult, MotionEvent motionEvent);
}
