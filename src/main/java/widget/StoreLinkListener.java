/*
 * On a click, the listener looks up the store link under cardKey and starts a VIEW intent for it.
 * The intent is started from the context of the client's web view, which is cast to FBWebView.
 */
package widget;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galvidor.casamia.core.webview.FBWebView;

import java.util.HashMap;

import app.events.CardWebViewClient;

/**
 * The install button of the card-app dialog: opens the store page of the card app that was missing.
 */
public final class StoreLinkListener implements DialogInterface.OnClickListener {
    public final CardWebViewClient client;
    public final HashMap<String, String> storeLinks;
    public final String cardKey;
    public final HashMap<String, String> cardNames;

    public StoreLinkListener(CardWebViewClient client, HashMap<String, String> storeLinks, String cardKey, HashMap<String, String> cardNames) {
        this.client = client;
        this.storeLinks = storeLinks;
        this.cardKey = cardKey;
        this.cardNames = cardNames;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Neither the dialog nor the button index is consulted, so every click on a button this
        // listener is set on opens the same link.
        String link = this.storeLinks.get(this.cardKey);
        ((FBWebView) this.client.webView).getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
