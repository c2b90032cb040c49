// Stand-in for Sceneform's SceneView (com.google.ar.sceneform), which is not served: a plain
// Android view holding a Scene. Nothing is rendered; while resumed it runs a frame every 16 ms on
// the main thread, updating the scene, and it passes touches to the scene.
package com.google.ar.sceneform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

public class SceneView extends SurfaceView {
    private static final long FRAME_MILLIS = 16;
    private final Scene scene = new Scene(this);
    private final Handler frames = new Handler(Looper.getMainLooper());
    private final Runnable frame = this::runFrame;
    private boolean resumed;
    private long lastFrameNanos;

    public SceneView(Context context) {
        super(context);
    }

    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Scene getScene() {
        return scene;
    }

    public void resume() throws Exception {
        if (resumed) return;
        resumed = true;
        lastFrameNanos = 0;
        frames.postDelayed(frame, FRAME_MILLIS);
    }

    public void pause() {
        resumed = false;
        frames.removeCallbacks(frame);
    }

    public void destroy() {
        pause();
    }

    /** One frame: the scene and its nodes are updated. */
    private void runFrame() {
        if (!resumed) return;
        long frameTimeNanos = SystemClock.uptimeMillis() * 1_000_000L;
        FrameTime frameTime = new FrameTime(lastFrameNanos, frameTimeNanos);
        lastFrameNanos = frameTimeNanos;
        onBeginFrame(frameTime);
        scene.dispatchUpdate(frameTime);
        frames.postDelayed(frame, FRAME_MILLIS);
    }

    /** Runs before the scene updates in each frame. */
    protected void onBeginFrame(FrameTime frameTime) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        scene.dispatchTouchEvent(motionEvent);
        return true;
    }
}
