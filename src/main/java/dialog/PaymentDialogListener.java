package dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galvidor.casamia.core.webview.FBWebView;

import app.events.CardWebViewClient;

/**
 * Buttons of the payment module's install dialogs: 2 opens the ISP app's store page, every other
 * mode is a cancel and only closes the dialog (the payment page was already blanked).
 */
public final class PaymentDialogListener implements DialogInterface.OnClickListener {
    public static final String ISP_STORE_URL = "market://details?id=kvp.jjy.MispAndroid320";
    public final int mode;
    public final CardWebViewClient client;

    public PaymentDialogListener(CardWebViewClient client, int mode) {
        this.mode = mode;
        this.client = client;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (this.mode == 2) {
            ((FBWebView) this.client.webView).getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ISP_STORE_URL)));
        }
    }
}
