package app.permission;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galvidor.casamia.R;

/**
 * The first visit's second question: event and advertising push, agree or not. It cannot be
 * cancelled, so one of the two buttons must be chosen.
 */
public final class PermissionDialog extends Dialog {
    public View.OnClickListener positiveListener;
    public View.OnClickListener negativeListener;

    public PermissionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_dialog_permission);
        setCancelable(false);
        findViewById(R.id.btnAgree).setOnClickListener(positiveListener);
        findViewById(R.id.btnDisagree).setOnClickListener(negativeListener);
    }
}
