/*
 * Runnable carrying one of three jobs for a BaseWebActivity, chosen by type. Type 0, queued by
 * pickContact on the UI thread, shows an alert whose positive button goes to RegistDialogListener
 * and whose negative button only closes it. Type 1 opens ReLoadActivity for a result with the web
 * view's current URL. When the top activity is the intro or the permission screen, it instead
 * shows DialogHelper's alert, whose button finishes every activity. Type 2, queued by
 * handleDeferredIntent, and any other value load the saved deeplink.
 */
package app.push;

import android.app.Activity;
import android.content.Intent;

import app.delegate.AlertDialogBuilder;

import com.galvidor.casamia.view.IntroActivity;
import com.galvidor.casamia.view.PermissionActivity;
import com.galvidor.casamia.view.ReLoadActivity;

import alert.AlertParams;

import regist.RegistDialogListener;

import dialog.DialogHelper;

import util.ActivityStack;

public final class ReloadTask implements Runnable {
    public final int type;
    public final BaseWebActivity activity;

    public ReloadTask(BaseWebActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int type = this.type;
        BaseWebActivity activity = this.activity;
        switch(type) {
            case 0:
                AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                AlertParams params = builder.params;
                params.title = "\uad8c\ud55c \ud544\uc694";
                params.message = "\uc5f0\ub77d\ucc98\ub97c \uc5f4\ub824\uba74 \uc124\uc815\uc5d0\uc11c \uad8c\ud55c\uc744 \ud5c8\uc6a9\ud574\uc57c \ud569\ub2c8\ub2e4.";
                builder.setPositiveButton("\uc124\uc815\uc73c\ub85c \uc774\ub3d9", new RegistDialogListener(this, 1));
                builder.setNegativeButton("\ucde8\uc18c", null);
                builder.show();
                return;
            case 1:
                // This is the top of the app's own activity stack, which need not be this
                // activity.
                Activity topActivity = ActivityStack.getInstance().getTopActivity();
                if (!(topActivity instanceof IntroActivity)) {
                    if (!(topActivity instanceof PermissionActivity)) {
                        activity.startActivityForResult(new Intent(activity.getApplicationContext(), ReLoadActivity.class).putExtra("url", activity.getWebView().getUrl()), 404);
                        return;
                    }
                }
                DialogHelper.showAlert(topActivity, new DialogClickListener(0));
                return;
            default:
                // The deeplink loads only when present and a shop link. For example, extras
                // holding isDeferred true and the base URL plus "/goods/1" load that page about
                // one second after handleDeferredIntent.
                String deeplink = activity.deferredExtras.getString("deeplink");
                if (activity.deferredExtras != null && deeplink != null && activity.isShopLink(deeplink)) {
                    activity.getWebView().loadUrl(deeplink);
                    return;
                }
                return;
        }
    }
}
