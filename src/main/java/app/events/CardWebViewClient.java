/*
 * Connects a payment page in a WebView to external card and wallet apps, and also acts as a menu
 * callback that forwards options-menu picks to the hosting Activity. configureWebView and
 * setWebView prepare the view. handleUrl then lets web URLs through, turns other schemes into a
 * VIEW intent and starts the matching app. When no app answers, it blanks the page, stores a card
 * key in the static pendingCardKey and calls showDialog, which reads that key to build an install
 * prompt. The webView field is cast to whatever type each path expects, so an instance must be
 * built with the object its role needs.
 */
package app.events;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.view.menu.MenuBuilder;

import com.galvidor.casamia.core.webview.FBWebView;

import util.AppConstants;
import dialog.PaymentDialogListener;
import payment.PaymentWebModule;
import payment.PaymentWebSetup;
import storage.LocalStore;
import widget.StoreLinkListener;

import java.net.URISyntaxException;
import java.util.HashMap;

public final class CardWebViewClient implements MenuBuilder.Callback, PaymentWebModule {
    /**
     * Shared by all instances. handleUrl sets it just before calling showDialog(3), which reads it
     * to pick the dialog label and store link, so those two steps must stay in that order.
     */
    public static String pendingCardKey;
    /**
     * Holds an FBWebView on the payment path and an ActionMenuView on the menu path; each method
     * casts it to its own type without checking.
     */
    public Object webView;

    public CardWebViewClient() {
        this.webView = null;
    }

    public CardWebViewClient(Object obj) {
        this.webView = obj;
    }

    /**
     * Only the controller is kept; setup is not stored.
     */
    public CardWebViewClient(PaymentWebSetup setup, PaymentWebModule cardWebViewController) {
        this.webView = cardWebViewController;
    }

    /**
     * Builds and shows one of three dialogs by id: 0 is an indeterminate, cancelable loading
     * spinner, 2 is the install prompt for the ispmobile scheme, and 3 is an install prompt for
     * the card app named by pendingCardKey. Each dialog uses the context of the FBWebView in the
     * field.
     */
    public void showDialog(int id) {
        AlertDialog alertDialog = null;
        switch (id) {
            case 0:
                ProgressDialog progressDialog = new ProgressDialog(((FBWebView) this.webView).getContext());
                progressDialog.setMessage("로딩중입니다. \n잠시만 기다려주세요.");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                alertDialog = progressDialog;
                break;
            case 2:
                // Both listeners receive this client and a code, 2 for install and 1 for cancel;
                // what each code does is decided in PaymentDialogListener.
                alertDialog = new AlertDialog.Builder(((FBWebView) this.webView).getContext()).setIcon(android.R.drawable.ic_dialog_alert).setTitle("알림").setMessage("모바일 ISP 어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다.").setPositiveButton("설치", new PaymentDialogListener(this, 2)).setNegativeButton("취소", new PaymentDialogListener(this, 1)).create();
                break;
            case 3:
                // Copied into a final local so the listener below keeps the key this dialog was
                // built for.
                final String cardKey = pendingCardKey;
                // Maps each card key to the label shown in the message; the key set by handleUrl
                // selects the entry.
                HashMap<String, String> cardNames = new HashMap<>();
                cardNames.put("HYUNDAE", "현대 앱카드");
                cardNames.put("SAMSUNG", "삼성 앱카드");
                cardNames.put("SAMSUNG_MONIMO", "monimo");
                cardNames.put("LOTTE", "롯데 앱카드");
                cardNames.put("SHINHAN", "신한 앱카드");
                cardNames.put("KB", "국민 앱카드");
                cardNames.put("HANASK", "하나SK 통합안심클릭");
                // Store pages under the same keys; this map, the key and the label map all go to
                // StoreLinkListener on the install button.
                final HashMap<String, String> storeLinks = new HashMap<>();
                storeLinks.put("HYUNDAE", "market://details?id=com.hyundaicard.appcard");
                storeLinks.put("SAMSUNG", "market://details?id=kr.co.samsungcard.mpocket");
                storeLinks.put("SAMSUNG_MONIMO", "market://details?id=net.ib.android.smcard");
                storeLinks.put("LOTTE", "market://details?id=com.lotte.lottesmartpay");
                storeLinks.put("LOTTEAPPCARD", "market://details?id=com.lcacApp");
                storeLinks.put("SHINHAN", "market://details?id=com.shcard.smartpay");
                storeLinks.put("KB", "market://details?id=com.kbcard.cxh.appcard");
                storeLinks.put("HANASK", "market://details?id=com.ilk.visa3d");
                // Cancel here passes code 0, unlike the 1 used by the ispmobile dialog.
                alertDialog = new AlertDialog.Builder(((FBWebView) this.webView).getContext()).setIcon(android.R.drawable.ic_dialog_alert).setTitle("알림").setMessage(cardNames.get(cardKey) + " 어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다.").setPositiveButton("설치", new StoreLinkListener(this, storeLinks, cardKey, cardNames)).setNegativeButton("취소", new PaymentDialogListener(this, 0)).create();
                break;
        }
        alertDialog.show();
    }

    @Override // MenuBuilder.Callback
    public final boolean onMenuItemSelected(MenuBuilder menuModel, MenuItem menuItem) {
        // The activity's options menu hands the item on to its fragments.
        Context context = ((ActionMenuView) this.webView).getContext();
        // Returns false when the view's context is not an Activity; otherwise the Activity handles
        // the item as an options-panel selection and its result is returned.
        return context instanceof Activity && ((Activity) context).onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem);
    }

    @Override // PaymentWebModule
    public final void setWebView(FBWebView fbWebView) {
        this.webView = fbWebView;
    }

    @Override // MenuBuilder.Callback
    public final void onMenuModeChange(MenuBuilder menuModel) {
        // The served ActionMenuView hands mode changes to its own menu callback; none is added here.
    }

    @Override // PaymentWebModule
    public final void configureWebView(FBWebView fbWebView) {
        int level = AppConstants.debugLevel;
        // Compatibility mode lets the HTTPS page load some HTTP content, and cookies, including
        // third-party ones for this view, are accepted so cookies set by other sites the page
        // loads are stored.
        fbWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(fbWebView, true);
    }

    /**
     * Each URL is logged to LocalStore first. Web and javascript URLs, and anything that cannot
     * become a VIEW intent, return false without launching anything. Otherwise the data URI is
     * launched: true means an app was started or a store fallback was tried, and false means the
     * page was blanked and an install dialog shown.
     */
    @Override // PaymentWebModule
    public final boolean handleUrl(WebView webView, String url) {
        LocalStore.getInstance().record("이니시스웹모듈", url);
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
            return false;
        }
        Intent intent;
        try {
            intent = Intent.parseUri(url, 1);
            LocalStore.getInstance().record("이니시스 스킴", intent.toString());
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return false;
        }
        // An intent with no data, for example one carrying only a package, has nothing to view.
        if (intent.getDataString() == null) {
            return false;
        }
        Uri uri = Uri.parse(intent.getDataString());
        // Only the data URI is carried over; the package, extras and other parts of the parsed
        // intent are dropped.
        Intent viewIntent = new Intent("android.intent.action.VIEW", uri);
        LocalStore.getInstance().record("Scheme", uri.toString());
        try {
            ((FBWebView) this.webView).getContext().startActivity(viewIntent);
            if (!url.startsWith("ispmobile://")) {
                return true;
            }
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            if (url.startsWith("ispmobile://")) {
                // The blank page goes into the parameter view, not the field, clearing the payment
                // page behind the dialog.
                webView.loadData("<html><body></body></html>", "text/html", "euc-kr");
                showDialog(2);
                return false;
            }
            // Each branch maps one scheme prefix to a card key, stores it for showDialog(3) and
            // returns false; two prefixes share SAMSUNG_MONIMO.
            if (viewIntent.getDataString().startsWith("hdcardappcardansimclick://")) {
                pendingCardKey = "HYUNDAE";
                webView.loadData("<html><body></body></html>", "text/html", "euc-kr");
                showDialog(3);
                return false;
            } else if (viewIntent.getDataString().startsWith("shinhan-sr-ansimclick://")) {
                pendingCardKey = "SHINHAN";
                webView.loadData("<html><body></body></html>", "text/html", "euc-kr");
                showDialog(3);
                return false;
            } else if (viewIntent.getDataString().startsWith("mpocket.online.ansimclick://")) {
                pendingCardKey = "SAMSUNG";
                webView.loadData("<html><body></body></html>", "text/html", "euc-kr");
                showDialog(3);
                return false;
            } else if (viewIntent.getDataString().startsWith("monimopay://") || viewIntent.getDataString().startsWith("monimopayauth://")) {
                pendingCardKey = "SAMSUNG_MONIMO";
                webView.loadData("<html><body></body></html>", "text/html", "euc-kr");
                showDialog(3);
                return false;
            } else if (viewIntent.getDataString().startsWith("lottesmartpay://")) {
                pendingCardKey = "LOTTE";
                webView.loadData("<html><body></body></html>", "text/html", "euc-kr");
                showDialog(3);
                return false;
            } else if (viewIntent.getDataString().startsWith("lotteappcard://")) {
                pendingCardKey = "LOTTEAPPCARD";
                webView.loadData("<html><body></body></html>", "text/html", "euc-kr");
                showDialog(3);
                return false;
            } else if (viewIntent.getDataString().startsWith("kb-acp://")) {
                pendingCardKey = "KB";
                webView.loadData("<html><body></body></html>", "text/html", "euc-kr");
                showDialog(3);
                return false;
            } else if (!viewIntent.getDataString().startsWith("hanaansim://")) {
                // This prefix opens a fixed store search instead of a dialog.
                if (viewIntent.getDataString().startsWith("droidxantivirusweb")) {
                    int level = AppConstants.debugLevel;
                    Intent marketIntent = new Intent("android.intent.action.VIEW");
                    marketIntent.setData(Uri.parse("market://search?q=net.nshc.droidxantivirus"));
                    ((FBWebView) this.webView).getContext().startActivity(marketIntent);
                } else if (url.startsWith("intent://")) {
                    int level = AppConstants.debugLevel;
                    try {
                        String packageName = Intent.parseUri(url, 1).getPackage();
                        Intent searchIntent = new Intent("android.intent.action.VIEW");
                        searchIntent.setData(Uri.parse("market://search?q=" + packageName));
                        ((FBWebView) this.webView).getContext().startActivity(searchIntent);
                    } catch (URISyntaxException | ActivityNotFoundException parseError) {
                        parseError.toString();
                        int errorLevel = AppConstants.debugLevel;
                    }
                }
                return true;
            } else {
                pendingCardKey = "HANASK";
                webView.loadData("<html><body></body></html>", "text/html", "euc-kr");
                showDialog(3);
                return false;
            }
        }
    }
}
