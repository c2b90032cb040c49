/*
 * Shows a secondary web screen that loads the URL passed in the intent's intent_key bundle under
 * bundle_key_url. Both close controls are wired to FinishClickListener. Back walks the web history
 * and finishes at its start. goBack finishes with result 1000 and is_refresh false, and
 * goBackWithRefresh finishes with 1100; MainActivity's request code 1 branch reloads its main URL
 * only for the latter.
 */
package com.galvidor.casamia.view;

import app.push.BaseWebActivity;
import app.push.FinishClickListener;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import util.AppUtil;
import com.galvidor.casamia.R;
import com.galvidor.casamia.core.webview.FBWebView;

/**
 * 서브 웹 화면 액티비티
 */
public class SubActivity extends BaseWebActivity {
    public FBWebView webView;
    public String url;

    @Override
    public final void checkIntroFlow() {
        // sub 에서는 사용하지 않음.
    }

    @Override
    public final void confirmDelete() {
        // sub 에서는 사용하지 않음.
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the web view, for example for a pending file chooser.
        webView.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onBackPressed() {
        if (webView == null)
            return;

        // While a file upload is pending, back is ignored with no message.
        if (webView.getWebChromeClient().filePathCallback != null) {
            return;
        }

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.p_activity_sub_web_main);

        Button btnClose = findViewById(R.id.buttonClose);

        rootLayout = findViewById(R.id.rl_root);
        webView = findViewById(R.id.webMain);

        LinearLayout appLoading = findViewById(R.id.linearAppLoading);
        String oldAgent = webView.getSettings().getUserAgentString();

        webView.getSettings().setUserAgentString(oldAgent);
        setupPayment();

        // load(초기 접속 URL load)
        Intent intent = getIntent();

        // The caller must put a bundle under intent_key holding the url under bundle_key_url.
        Bundle bundle = intent.getBundleExtra("intent_key");

        url = bundle.getString("bundle_key_url");
        // The URL is loaded only when AppUtil.hasText accepts it; otherwise the page stays blank.
        if (AppUtil.hasText(url))
            loadUrlLater(url);

        ImageView imageClose = findViewById(R.id.iv_close);
        imageClose.setOnClickListener(new FinishClickListener(this, 0));

        btnClose.setOnClickListener(new FinishClickListener(this, 1));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (url != null) url = null;
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Zero animations remove the transition when this screen is left.
        overridePendingTransition(0, 0);
    }

    @Override
    public final RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    public final FBWebView getWebView() {
        return webView;
    }

    @Override
    public final void goBack() {
        Intent intent = new Intent();
        // is_refresh false tells MainActivity's request code 1 branch not to reload.
        intent.putExtra("is_refresh", false);
        setResult(1000, intent);

        finish();
    }

    @Override
    public final void goBackWithRefresh() {
        // 1100 carries no data; MainActivity reloads its main URL for it unconditionally.
        setResult(1100);
        finish();
    }
}
