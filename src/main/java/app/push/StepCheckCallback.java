/*
 * Handles the reply to a step-number check for RegistActivity. Only a "Y" result acts: it shows an
 * already-registered alert whose confirm goes to RegistDialogListener mode 3. Any other result,
 * and any failure, leaves the screen unchanged.
 */
package app.push;

import com.galvidor.casamia.R;
import com.galvidor.casamia.core.dao.FcmDao;
import com.galvidor.casamia.view.RegistActivity;

import api.ApiCallback;
import dialog.DialogHelper;
import regist.RegistDialogListener;
import util.AppConstants;

public final class StepCheckCallback implements ApiCallback {
    public final RegistActivity activity;
    public StepCheckCallback(RegistActivity registActivity) {
        this.activity = registActivity;
    }

    @Override
    public final void onFailure(RuntimeException runtimeException) {
        runtimeException.getMessage();
        int logLevel = AppConstants.logLevel;
    }

    @Override
    public final void onSuccess(Object obj) {
        FcmDao.CheckStepNo.Result.Data data = (FcmDao.CheckStepNo.Result.Data) obj;

        data.getResult();
        int logLevel = AppConstants.logLevel;
        // equals is called on the result, so a null one throws NullPointerException here.
        if (data.getResult().equals("Y"))
            DialogHelper.showAlert(new RegistDialogListener(this, 3), null, this.activity.getString(R.string.regist_already_registered), this.activity.getString(R.string.dialog_confirm), null);
    }
}
