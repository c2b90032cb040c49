/*
 * Handles the server reply to a registration sent by RegistSubmitListener. A "Y" result shows a
 * success alert whose confirm goes to RegistDialogListener mode 4. Any other result shows a
 * failure alert handled by DialogClickListener(4). A failed call shows the user nothing.
 */
package app.push;

import com.galvidor.casamia.R;
import com.galvidor.casamia.core.dao.FcmDao;
import com.galvidor.casamia.view.RegistActivity;

import api.ApiCallback;
import dialog.DialogHelper;
import regist.RegistDialogListener;
import util.AppConstants;

public final class RegistStepCallback implements ApiCallback {
    public final RegistActivity activity;
    public RegistStepCallback(RegistActivity registActivity) {
        this.activity = registActivity;
    }

    @Override
    public final void onFailure(RuntimeException runtimeException) {
        runtimeException.getMessage();
        int logLevel = AppConstants.logLevel;
    }

    @Override
    public final void onSuccess(Object obj) {
        FcmDao.RegistStepNo.Result.Data data = (FcmDao.RegistStepNo.Result.Data) obj;
        // Called as result.equals("Y"), so a null result throws NullPointerException, and values
        // such as "y" or "N" count as failure.
        boolean isSuccess = data.getResult().equals("Y");
        RegistActivity activity = this.activity;
        if (isSuccess) {
            DialogHelper.showAlert(
                    new RegistDialogListener(this,4
                    ),
                    null,
                    activity.getString(R.string.regist_success),
                    activity.getString(R.string.dialog_confirm),
                    null);
        } else {
            DialogHelper.showAlert(
                    new DialogClickListener(4),
                    null,
                    activity.getString(R.string.regist_failed),
                    activity.getString(R.string.dialog_confirm),
                    null);
        }
    }
}
