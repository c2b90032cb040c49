/*
 * Submit handler for the registration screen that checks the text field's length. A valid value is
 * sent with the step number to FcmDao.getRegistStepNo, and RegistStepCallback handles the reply.
 * Otherwise a length-error toast is shown.
 */
package app.push;

import android.view.View;
import android.widget.Toast;

import com.galvidor.casamia.R;
import com.galvidor.casamia.core.dao.FcmDao;
import com.galvidor.casamia.view.RegistActivity;

public final class RegistSubmitListener implements View.OnClickListener {
    public final RegistActivity activity;
    /**
     * Supplied at construction and sent unchanged with every submission.
     */
    public final String stepNo;

    public RegistSubmitListener(RegistActivity activity, String stepNo) {
        this.activity = activity;
        this.stepNo = stepNo;
    }

    @Override
    public final void onClick(View v) {
        RegistActivity activity = this.activity;
        String value = activity.editText.getText().toString();
        // Bounds are inclusive: 5 characters toast, 6 through 20 submit, 21 toast; length counts
        // UTF-16 units, spaces included.
        if (value.length() >= 6 && value.length() <= 20) {
            FcmDao dao = new FcmDao();
            RegistStepCallback registStepCallback = new RegistStepCallback(activity);
            dao.getRegistStepNo(this.stepNo, value, registStepCallback);
        } else {
            Toast.makeText(
                    activity,
                    activity.getString(R.string.regist_length_error),
                    Toast.LENGTH_SHORT
            ).show();
        }


    }
}
