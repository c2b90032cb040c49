package tasks;

import android.content.Context;

import common.ContextProvider;
import notification.PushSettings;

/**
 * Mode 4, a second after login: hands the stored push choices ("Y" or not) to the push SDK, so the
 * newly logged-in user keeps them.
 */
public final class PushSyncTask implements Runnable {
    public final int mode;
    public final String push;
    public final String eventPush;

    public PushSyncTask(int mode, String push, String eventPush) {
        this.mode = mode;
        this.push = push;
        this.eventPush = eventPush;
    }

    @Override
    public void run() {
        Context context = ContextProvider.getInstance().getContext();
        PushSettings.instance.setPushEnabled(context, "Y".equals(push));
        PushSettings.instance.setEventPushEnabled(context, "Y".equals(eventPush));
    }
}
