package app.push.task;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds a page's full-screen video view over the decor view; it keeps touches from reaching the
 * page underneath.
 */
public final class FullscreenContainer extends FrameLayout {
    public FullscreenContainer(Context context) {
        super(context);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
