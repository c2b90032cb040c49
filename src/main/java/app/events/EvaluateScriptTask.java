package app.events;

import app.webbridge.JsBridge;

/**
 * Runs a "javascript:" call of the bridge in its web view, on the UI thread that the web view's
 * post hands it to.
 */
public final class EvaluateScriptTask implements Runnable {
    public final JsBridge bridge;
    public final String script;
    public final int mode;
    public final boolean flag;

    public EvaluateScriptTask(JsBridge bridge, String script, int mode, boolean flag) {
        this.bridge = bridge;
        this.script = script;
        this.mode = mode;
        this.flag = flag;
    }

    @Override
    public final void run() {
        this.bridge.webView.loadUrl(this.script);
    }
}
