package app.delegate;

import android.widget.LinearLayout;

import com.galvidor.casamia.core.webview.FBWebView;
import com.galvidor.casamia.view.MainActivity;

/**
 * Mode 3, a second after MainActivity reloads its page on the way back from the reload screen:
 * takes the white loading cover off the web view; the reload is then done.
 */
public final class ActivityRunnable implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public ActivityRunnable(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        FBWebView webView = activity.webView;
        for (int i = webView.getChildCount() - 1; i >= 0; i--) {
            if (webView.getChildAt(i) instanceof LinearLayout) {
                webView.removeViewAt(i);
            }
        }
        MainActivity.pendingReload = false;
    }
}
