// Stand-in for Sceneform's PlaneRenderer (com.google.ar.sceneform.rendering), which is not served:
// the detected planes' material and shadow setting; nothing is drawn.
package com.google.ar.sceneform.rendering;

import com.google.ar.core.Frame;

import java.util.concurrent.CompletableFuture;

public class PlaneRenderer {
    private final CompletableFuture<Material> material = CompletableFuture.completedFuture(new Material());
    private boolean shadowReceiver = true;

    public CompletableFuture<Material> getMaterial() {
        return material;
    }

    public boolean isShadowReceiver() {
        return shadowReceiver;
    }

    public void setShadowReceiver(boolean shadowReceiver) {
        this.shadowReceiver = shadowReceiver;
    }

    /** The planes are drawn by nothing here, so a new frame changes nothing. */
    public void update(Frame frame, int viewWidth, int viewHeight) {
    }
}
