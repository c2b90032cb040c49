/*
 * Handles a tap on the intro screen's banner. It stores the banner URL on the intro activity and
 * posts the same URL, wrapped in a StringBox, on the default EventBus to whichever registered
 * screen takes it. It then closes the intro with a custom transition.
 */
package app.push;

import android.view.View;

import com.galvidor.casamia.core.dao.FcmDao;
import com.galvidor.casamia.view.MainActivity;

import org.greenrobot.eventbus.EventBus;

public final class BannerClickListener implements View.OnClickListener {
    public final IntroUpdateCallback callback;
    public final FcmDao.AppVer.Result.Data data;

    public BannerClickListener(IntroUpdateCallback callback, FcmDao.AppVer.Result.Data data) {
        this.callback = callback;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        this.data.getBannerUrl();
        boolean pendingReload = MainActivity.pendingReload;
        this.callback.activity.signatureHash = this.data.getBannerUrl();
        EventBus.getDefault().post(new StringBox(this.callback.activity.signatureHash));
        // finish is called before overridePendingTransition so that the transition applies to
        // leaving the intro.
        this.callback.activity.finish();
        this.callback.activity.overridePendingTransition(2130772004, 2130772005);
    }
}
