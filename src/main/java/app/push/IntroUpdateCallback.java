/*
 * Receives the app-version check result for the intro screen. On failure, or when no update is
 * flagged, it schedules the activity's retryRunnable after 500 ms with a custom transition. On
 * success it wires the notice banner's click and image, then shows a forced or optional update
 * dialog. It records that choice in IntroActivity's static skipIntro or needsReload flag.
 */
package app.push;

import android.os.Handler;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galvidor.casamia.R;
import com.galvidor.casamia.core.dao.FcmDao;
import com.galvidor.casamia.view.IntroActivity;

import api.ApiCallback;
import dialog.DialogHelper;
import util.AppConstants;

public final class IntroUpdateCallback implements ApiCallback {
    public final IntroActivity activity;
    public IntroUpdateCallback(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(RuntimeException re) {
        re.getMessage();
        int logLevel = AppConstants.logLevel;
        // Queued with no delay, so it runs before the retryRunnable posted 500 ms later.
        this.activity.runOnUiThread(new PdfViewHolder(0));
        // new Handler() binds to the calling thread's Looper, so this callback must run on a
        // thread that has one or the constructor throws.
        new Handler().postDelayed(this.activity.retryRunnable, 500L);
        this.activity.overridePendingTransition(2130772004, 2130772005);
    }

    @Override
    public final void onSuccess(Object obj) {
        // The cast requires the API to pass a FcmDao.AppVer.Result.Data; any other type throws
        // ClassCastException.
        FcmDao.AppVer.Result.Data result = (FcmDao.AppVer.Result.Data) obj;
        IntroActivity ctx = this.activity;
        ImageView imageView = ctx.findViewById(R.id.noticePopup);
        // Without a banner URL the notice image gets no click listener and does nothing when
        // tapped.
        if (result.getBannerUrl() != null)
            imageView.setOnClickListener(new BannerClickListener(this, result));

        // "".equals is null-safe, so a null image URL fails the second test instead of throwing.
        if (!"".equals(result.getImgUrl()) && result.getImgUrl() != null) {
            // imageLoader is set before the post, so it is already assigned when the queued
            // BannerImageLoader runs.
            ctx.imageLoader = Glide.with(this.activity);
            imageView.post(new BannerImageLoader(this, result, imageView));
        }

        if (result.isUpdate()) {
            // Forced update: only a positive listener in mode 0 and no negative one; skipIntro is
            // set right after the dialog is requested.
            if (result.getNecessary()) {
                DialogHelper.showAlert(
                        new IntroDialogClickListener(this, 0),
                        null,
                        this.activity.getString(R.string.update_message),
                        this.activity.getString(R.string.update_button),
                        this.activity.getString(R.string.update_forced_exit));
                IntroActivity.skipIntro = true;
            } else {
                // Optional update adds a later button handled by DialogClickListener(1) and flags
                // needsReload.
                DialogHelper.showAlert(
                        new IntroDialogClickListener(this, 1),
                        new DialogClickListener(1),
                        this.activity.getString(R.string.update_message),
                        this.activity.getString(R.string.update_button),
                        this.activity.getString(R.string.update_optional_later));
                IntroActivity.needsReload = true;
            }
        } else {
            // No update: the same retry and transition as after a failure, minus the PdfViewHolder
            // step.
            new Handler().postDelayed(this.activity.retryRunnable, 500L);
            this.activity.overridePendingTransition(2130772004, 2130772005);
        }
    }
}
