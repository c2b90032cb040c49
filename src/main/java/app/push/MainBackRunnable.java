/*
 * Runnable for MainActivity: mode 0 steps the WebView back one page, and any other mode re-runs
 * checkIntroFlow.
 */
package app.push;

import com.galvidor.casamia.view.MainActivity;

public final class MainBackRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MainBackRunnable(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0:
                // With no WebView history, mode 0 does nothing.
                if (mainActivity.webView.canGoBack()) {
                    mainActivity.webView.goBack();
                }
                break;
            default:
                boolean b = MainActivity.pendingReload;
                mainActivity.checkIntroFlow();
                break;
        }
    }
}
