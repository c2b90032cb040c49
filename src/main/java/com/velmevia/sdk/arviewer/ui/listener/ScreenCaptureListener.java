/*
 * Single-method callback that hands a Bitmap image to whoever implements it.
 */
package com.velmevia.sdk.arviewer.ui.listener;

import android.graphics.Bitmap;

public interface ScreenCaptureListener {
    public void screenCaptured(Bitmap image);
}
