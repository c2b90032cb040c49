// Stand-in for Sceneform's SceneView (com.google.ar.sceneform), which is not served: a plain
// Android view holding a Scene. Nothing is rendered; while resumed it runs a frame each display
// frame (Choreographer), updating the scene, and it passes touches to the scene.
package com.google.ar.sceneform;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.SurfaceView;

public class SceneView extends SurfaceView implements Choreographer.FrameCallback {
    private final Scene scene = new Scene(this);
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
        Choreographer.getInstance().postFrameCallback(this);
    }

    public void pause() {
        resumed = false;
        Choreographer.getInstance().removeFrameCallback(this);
    }

    public void destroy() {
        pause();
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!resumed) return;
        FrameTime frameTime = new FrameTime(lastFrameNanos, frameTimeNanos);
        lastFrameNanos = frameTimeNanos;
        onBeginFrame(frameTime);
        scene.dispatchUpdate(frameTime);
        Choreographer.getInstance().postFrameCallback(this);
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
