package app.action;

import app.push.task.AppPreferences;

/**
 * Answers a page's geolocation prompt (the callback and origin that the AppPreferences holds) with
 * the outcome of the location permission request.
 */
public final class ResultAction {
    public final AppPreferences prompt;
    public final int mode;

    public ResultAction(AppPreferences prompt, int mode) {
        this.prompt = prompt;
        this.mode = mode;
    }

    public final void onResult(boolean granted) {
        this.prompt.callback.invoke(this.prompt.origin, granted, false);
    }
}
