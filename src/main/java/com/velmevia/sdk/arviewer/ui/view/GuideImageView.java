/*
 * An image view that plays a looping HandMotionAnimation on itself every time it is attached to a
 * window, using the view as both of the animation's arguments.
 */
package com.velmevia.sdk.arviewer.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.ar.sceneform.ux.HandMotionAnimation;

public class GuideImageView extends AppCompatImageView {

    private HandMotionAnimation motionAnimation;

    public GuideImageView(Context context){
        super(context);
    }

    public GuideImageView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clearing first replaces any animation still attached from an earlier attach. Each cycle
        // then runs 2500 ms, the first cycle waits 1000 ms, and a repeat count of -1 loops without
        // end.
        clearAnimation();
        motionAnimation = new HandMotionAnimation(this, this);
        motionAnimation.setRepeatCount(-1);
        motionAnimation.setDuration(2500);
        motionAnimation.setStartOffset(1000);
        startAnimation(motionAnimation);
    }
}
