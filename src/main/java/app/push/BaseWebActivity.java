/*
 * Base screen for the shop's web view: subclasses supply the root layout, the web view and back
 * navigation, and this class wires in payment, the user agent and the JavaScript bridges. Links
 * from onCreate and onNewIntent pass through handleAppLink and handleDynamicLink. These either
 * store a shop URL and delay in AppPreferences under applink_url or load a URL directly through
 * WebLoadTask. Deferred extras collect in deferredExtras and are replayed by ReloadTask after a
 * delay. Login and push flags live in AppPreferences and are mirrored to the push SDK holder and
 * to the page through JavaScript calls. EventBus registration is taken in onResume and onStop and
 * dropped only in onDestroy.
 */
package app.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.webbridge.AdjustBridge;
import com.fingerpush.android.FingerPushManager;
import com.fingerpush.android.web.FingerPushWebInterface;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.galvidor.casamia.R;
import com.galvidor.casamia.application.FBApplication;
import com.galvidor.casamia.core.dao.FcmDao;
import com.galvidor.casamia.core.webview.FBWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import app.push.task.AppPreferences;
import app.push.task.BackgroundTask;

import app.push2.PushSdkConfig;
import app.push2.PushSdkHolder;

import bridge.CacheManager;

import callbacks.ActivityCallbacks;

import common.ValueHolder;
import common.WebState;

import compat.CompatActivity;

import org.greenrobot.eventbus.EventBus;

import json.JsonNode;

import linkdata.DynamicLinksImpl;
import linkdata.GetLinkCall;
import linkdata.LinkData;

import links.DynamicLinks;
import links.PendingLinkData;

import listeners.FailureLogger;

import storage.LocalStore;

import messaging.MessagingLogger;

import network.NetworkReceiver;

import notification.IdentityCallback;
import notification.PushSettings;

import payment.PaymentModuleFactory;

import androidx.core.app.ActivityCompat;

import reporting.LogTask;
import reporting.ReportCore;

import support.DefaultApp;
import util.AppUtil;
import util.JsonParser;

import tasks.PushSyncTask;

import util.LogConfig;

import payment.PaymentWebModule;

public abstract class BaseWebActivity extends CompatActivity implements CacheManager {
    /**
     * Created in onCreate with time 0 and a back-reference to this activity.
     */
    public WebState webState;
    public RelativeLayout rootLayout;
    /**
     * Connectivity receiver registered in onCreate on this activity's context and unregistered in
     * onDestroy.
     */
    public NetworkReceiver receiver;
    /**
     * Host of the last intent data URI seen by handleDynamicLink; null until such an intent
     * arrives.
     */
    public String host;
    /**
     * Action passed to pickContact, kept while the permission request or the contact picker is in
     * progress; starts empty.
     */
    public String pendingAction = "";

    /**
     * Collects extras from every intent passed to handleDeferredIntent. putAll overwrites equal
     * keys, so the newest intent wins. ReloadTask type 2 reads its deeplink key.
     */
    public final Bundle deferredExtras = new Bundle();

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. It stops at the
     * first child that cannot be deleted and returns false, leaving the rest in place. A null file
     * gives false, and a plain file is simply deleted.
     */
    public static boolean deleteRecursive(File file) {
        if (file != null && file.isDirectory()) {
            for (String child : file.list()) {
                if (!deleteRecursive(new File(file, child))) {
                    return false;
                } else {
                    Log.e("성공이야", "성공이야");
                }
            }
        }
        return file != null && file.delete();
    }

    public abstract RelativeLayout getRootLayout();

    /**
     * Called fresh on each use by setupPayment, the push setters and the tasks, so it must return
     * a ready web view by the time any of them runs.
     */
    public abstract FBWebView getWebView();

    // launcher for the contact picker, its result is handled by ActivityCallbacks
    public final ActivityResultLauncher contactLauncher = activityResultRegistry.register("activity_rq#" + nextLocalRequestCode.getAndIncrement(), this, new ActivityResultContracts.StartActivityForResult(),
            new ActivityCallbacks(this, 6));

    /**
     * Merges the intent's extras into deferredExtras. If isDeferred is set, it queues ReloadTask
     * type 2 to load the stored deeplink one second later. A null intent does nothing.
     */
    public final void handleDeferredIntent(Intent intent) {
        int logLevel = LogConfig.level;
        if (intent != null) {
            if (intent.getExtras() != null) this.deferredExtras.putAll(intent.getExtras());
            if (this.deferredExtras.getBoolean("isDeferred")) {
                // new Handler() binds to the calling thread's looper; the callers here are
                // onNewIntent and WebLoadTask, both on the main thread.
                new Handler().postDelayed(new ReloadTask(this, 2), 1000);
                // the deferred link is for the first load only
                this.deferredExtras.remove("isDeferred");
                // The flag is cleared from the intent as well as from the bundle, so a later call
                // with the same intent does not queue a second load.
                intent.removeExtra("isDeferred");
            }
        }
    }

    /**
     * Picks a shop URL from the intent and stores it with the given delay under applink_url;
     * nothing here loads it. The data URI is accepted as is when it is a shop link. Otherwise the
     * text after the app link scheme's "://link?url=" prefix, or after the second scheme's link
     * prefix, is accepted when it is a shop link. For example, a URI made of the app scheme,
     * "://link?url=" and the base URL plus "/goods/1" stores the base URL plus "/goods/1".
     */
    public final void handleAppLink(Intent intent, int linkDelay) {
        if (intent.getData() != null) {
            Uri data = intent.getData();
            String link = getString(R.string.app_link_scheme) + "://link?url=";
            String kakaoLinkScheme = getString(R.string.kakao_link_scheme) + "://kakaolink?";
            Log.d("@@@ setLinkUrl", "setLinkUrl data : " + data.toString());
            if (isShopLink(data.toString())) {
                AppPreferences.getInstance().putString("applink_url", data.toString());
                AppPreferences.getInstance().setAppLinkDelay(linkDelay);
            } else {
                String page;
                if (data.toString().startsWith(link)) {
                    page = data.toString().substring(link.length());
                    if (isShopLink(page)) {
                        AppPreferences.getInstance().putString("applink_url", page);
                        AppPreferences.getInstance().setAppLinkDelay(linkDelay);
                    }

                } else if (data.toString().startsWith(kakaoLinkScheme)) {
                    page = data.toString().substring(kakaoLinkScheme.length());
                    if (isShopLink(page)) {
                        AppPreferences.getInstance().putString("applink_url", page);
                        AppPreferences.getInstance().setAppLinkDelay(linkDelay);

                    }
                } else if (isShopLink(data.toString())) {
                    AppPreferences.getInstance().putString("applink_url", data.toString());
                    AppPreferences.getInstance().setAppLinkDelay(linkDelay);
                }
            }
        }
        // Runs even without a data URI. A shop link in the data bundle's data.weblink overwrites
        // any URL stored above.
        Bundle bundle = intent.getBundleExtra("data");
        if (bundle != null) {
            String webLink = (String) bundle.get("data.weblink");
            if (webLink != null && isShopLink(webLink)) {
                AppPreferences.getInstance().putString("applink_url", webLink);
                AppPreferences.getInstance().setAppLinkDelay(linkDelay);
            }
        }
    }

    /** Whether the link is a page of the shop: it starts with the shop's base URL and names the shop's own host. */
    public final boolean isShopLink(String link) {
        return link.startsWith(getString(R.string.web_base_url)) && getString(R.string.app_link_host).equals(Uri.parse(link).getHost());
    }

    public final void sendPushRead(String read) {
        int logLevel = LogConfig.level;
        // The value goes into the page's setPushRead call as a single-quoted string literal.
        getWebView().getJsManager().execute("javascript:setPushRead('" + read + "');");
    }

    public final void shareText(String text) {
        int logLevel = LogConfig.level;
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", text);
        intent.setType("text/plain");
        // A null chooser title leaves the system's default title.
        startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Starts a dynamic-link lookup for the intent's data string. Success goes to MessagingLogger
     * and failure to FailureLogger. For a data URI, it then records the host and reports the URI
     * to Adjust. An Adjust shop link is stored as applink_url with a 1000 ms delay, and a direct
     * shop link is loaded through loadUrlLater. Finally the intent is written to LocalStore and to
     * the report queue.
     */
    public final void handleDynamicLink(Intent intent) {
        if (intent != null) {
            DynamicLinks linkHelper;
            synchronized (DynamicLinks.class) {
                linkHelper = DynamicLinks.getInstance(DefaultApp.getInstance());
            }
            DynamicLinksImpl linksImpl = (DynamicLinksImpl) linkHelper;
            PendingLinkData pendingData = null;
            String dataString = null;
            if (intent != null) {
                dataString = intent.getDataString();
            }
            GetLinkCall linkCall = new GetLinkCall(linksImpl.connector, dataString);
            Task task = linksImpl.api.doWrite(linkCall);
            if (intent != null) {
                Parcelable.Creator<LinkData> creator = LinkData.CREATOR;
                byte[] linkBytes = intent.getByteArrayExtra("com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
                LinkData linkData = (LinkData) (linkBytes == null ? null : AppUtil.unmarshall(linkBytes, creator));
                if (linkData != null) {
                    pendingData = new PendingLinkData(linkData);
                }
                // A link parcel carried in the intent takes priority: the task built from
                // GetLinkCall is replaced by an already-completed task, and its own result gets no
                // listeners here.
                if (pendingData != null) {
                    task = Tasks.forResult(pendingData);
                }
            }
            MessagingLogger messagingLogger = new MessagingLogger(this, 5);
            // The listeners are bound to this activity, so the Tasks API removes them when the
            // activity stops.
            task.addOnSuccessListener(this, messagingLogger).addOnFailureListener(this, new FailureLogger(8));
            if (intent.getData() != null) {
                this.host = intent.getData().getHost();
                Uri data = intent.getData();
                Adjust.appWillOpenUrl(data, getApplicationContext());
                String adjustScheme = "adjust-shop://";
                if (data.toString().contains(adjustScheme)) {
                    // strip the scheme and the Adjust tracking parameter, then make the path absolute
                    String page = data.toString().substring(adjustScheme.length());
                    if (page.indexOf("?") == 0) {
                        page = page.substring(1);
                    }
                    if (page.contains("&adj_t=")) {
                        page = page.substring(0, page.indexOf("&adj_t="));
                    }
                    // A full shop URL is kept as it is; anything else is treated as a path under
                    // the shop's base URL.
                    if (!isShopLink(page)) {
                        if (page.indexOf("/") != 0) {
                            page = "/" + page;
                        }
                        page = getString(R.string.web_base_url) + page;
                    }
                    AppPreferences.getInstance().putString("applink_url", page);
                    AppPreferences.getInstance().setAppLinkDelay(1000);
                } else {
                    if (isShopLink(data.toString())) {
                        // Direct shop links load straight away instead of being stored, and
                        // WebLoadTask type 1 clears the web cache first.
                        loadUrlLater(data.toString());
                    }
                }
                String currentHost = this.host;
                if (currentHost != null && currentHost.equals(getString(R.string.app_link_host))) {
                    int logLevel = LogConfig.level;
                }
                LocalStore.getInstance().put(" 체크호스트 스킴데이터", intent.toString());
                LocalStore store = LocalStore.getInstance();
                String message = "체크호스트 인텐트 : " + intent.toString();
                ReportCore core = store.core;
                // Elapsed time since the report core started, submitted with the message to
                // LogTask on the common worker.
                long elapsed = System.currentTimeMillis() - core.startTime;
                core.workers.common.submit(new LogTask(core, elapsed, message, 0));
            }
        }
    }

    public final void shareLink(String path) {
        int logLevel = LogConfig.level;
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.SUBJECT", "");
        // The path is appended to the base URL unchanged; for example, "/event/1" gives the base
        // URL plus "/event/1".
        intent.putExtra("android.intent.extra.TEXT", getString(R.string.web_base_url) + path);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, "share"));
    }

    /**
     * Has three outcomes. If no rationale is due and READ_CONTACTS is missing, which is also the
     * state before it was ever requested, ReloadTask type 0 shows a dialog on the UI thread. If a
     * rationale is due and the permission is missing, the permission is requested with code 64 and
     * the flow continues in onRequestPermissionsResult. If the permission is granted, the
     * phone-number picker launches at once.
     */
    public final void pickContact(String action) {
        pendingAction = action;
        // 0 is PackageManager.PERMISSION_GRANTED, so != 0 means not granted.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_CONTACTS") && checkSelfPermission("android.permission.READ_CONTACTS") != 0) {
            runOnUiThread(new ReloadTask(this, 0));
            return;
        } else if (checkSelfPermission("android.permission.READ_CONTACTS") != 0) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_CONTACTS"}, 64);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

        {
            contactLauncher.launch(intent);
        }
    }

    public abstract void goBack();

    public abstract void goBackWithRefresh();

    /**
     * Sets up the web state and PushSettings' activity reference first. The connectivity receiver
     * is registered before its connected flag is seeded. The launch intent's links are handled
     * last, with app-link delay 0, where onNewIntent uses 1000.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        this.webState = new WebState();
        this.webState.time = 0L;
        this.webState.activity = this;

        PushSettings.instance.activity = this;
        this.receiver = new NetworkReceiver();
        this.receiver.context = this;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(this.receiver, intentFilter);

        // Seeds the flag from the current network so it is correct before the first broadcast
        // arrives; with no active network it is false.
        NetworkInfo activeNetwork = ((ConnectivityManager) this.receiver.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        this.receiver.connected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        this.receiver.listener = this;

        handleAppLink(super.getIntent(), 0);
        handleDynamicLink(super.getIntent());
    }

    /**
     * Tears down the Adjust web bridge and clears the application's initialized flag. It
     * unregisters the receiver, absorbing the IllegalArgumentException thrown when it is not
     * registered. Stored logins are cleared when auto_login is "N". It then unregisters from
     * EventBus and flushes cookies to storage.
     */
    @Override
    public void onDestroy() {
        AdjustBridge.unregister();
        FBApplication.initialized = false;

        if (this.receiver != null) {
            try {
                this.receiver.context.unregisterReceiver(this.receiver);
            } catch (IllegalArgumentException e) {
                e.getMessage();
                int logLevel = LogConfig.level;
            }
        }

        SharedPreferences preferences = AppPreferences.getInstance().prefs;
        if (preferences != null) {
            preferences.getBoolean("login_cache", false);
        }
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.getString("auto_login", "");
        int logLevel = LogConfig.level;
        // Only "N" clears the login. For example, a login saved with autoLogin "N" loses userId
        // and login_token here, while "Y" or an empty value keeps them.
        if (prefs.getString("auto_login", "").equals("N")) {
            prefs.putString("userId", "");
            prefs.putString("login_token", "");
            AppPreferences.getInstance().putBoolean("login_state", false);
            String config = PushSdkConfig.KEY;
            PushSdkHolder.instance.setUserId("");
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        CookieManager.getInstance().flush();
    }

    /**
     * Handles an intent delivered to the running activity. The URI is reported to Adjust, and the
     * intent's string form is recorded in LocalStore under a key chosen by substring. The same
     * link handling as onCreate then runs, but with a 1000 ms app-link delay and with
     * deferred-extras handling added.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int logLevel = LogConfig.level;
        if (intent != null) {
            Adjust.appWillOpenUrl(intent.getData(), getApplicationContext());
        }
        String intentText = intent.toString();
        LocalStore.getInstance().put("인텐트스킴데이터", intentText);
        // The substring checks run in order and the first match wins. The key written after them
        // is written for every intent.
        if (intentText.contains("shop")) {
            LocalStore.getInstance().put("쇼핑몰 스킴", intentText);
        } else {
            if (intentText.contains("https")) {
                LocalStore.getInstance().put("https 스킴데이터", intentText);
            } else if (intentText.contains("inicis")) {
                LocalStore.getInstance().put("이니시스 스킴데이터 ", intentText);
            }
        }
        LocalStore.getInstance().put("스킴데이터", intentText);
        LocalStore store = LocalStore.getInstance();
        String message = "블라블라 겟 인텐트 : " + intent.toString();
        ReportCore core = store.core;
        long elapsed = System.currentTimeMillis() - core.startTime;
        core.workers.common.submit(new LogTask(core, elapsed, message, 0));
        handleAppLink(intent, 1000);
        handleDynamicLink(intent);
        handleDeferredIntent(intent);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues pickContact after request 64 is granted. A denial, or an empty result from an
        // interrupted request, does nothing.
        if (requestCode == 64 && grantResults.length > 0 && grantResults[0] == 0) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

            {
                contactLauncher.launch(intent);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // EventBus throws when this subscriber is already registered, for example after
            // onStop, so the exception is swallowed.
            EventBus.getDefault().register(this);
        } catch (Exception exception) {
        }
        ((NotificationManager) getSystemService("notification")).cancelAll();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stays registered while stopped: the intro's banner posts its page to the main screen
        // behind it. onDestroy unregisters.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception exception) {
        }
    }

    /**
     * Installs the payment module built by the factory and builds an extra user-agent segment of
     * the form "//name//deviceId//uuid//version". The UUID is a name-based UUID of a fixed string,
     * so it is the same on every device. It then points the chrome client and the JS manager back
     * to this activity, registers the Adjust web bridge and adds the FingerPush JavaScript
     * interface.
     */
    public final void setupPayment() {
        ValueHolder holder = PaymentModuleFactory.create("INICIS");
        getWebView().setPaymentWebModule((PaymentWebModule) holder.value);
        String appName = getString(R.string.user_agent_app_name);
        String extra = AppUtil.deviceId();

        FBApplication.instance.getApplicationContext();

        // extra user agent segment added to the web view
        String additionalAgent = "//" + appName + "//" + extra + "//" + UUID.nameUUIDFromBytes("shop_adjust".getBytes(StandardCharsets.UTF_8)).toString() + "//" + "1.0.56";
        int logLevel = LogConfig.level;
        getWebView().setAdditionalAgent(additionalAgent);
        getWebView().getWebChromeClient().activity = this;
        getWebView().getJsManager().host = this;
        AdjustBridge.registerAndGetInstance(getApplication(), getWebView());
        getWebView().addJavascriptInterface(new FingerPushWebInterface(this, getWebView()), "FingerPushWebInterface");
    }

    /**
     * Posts WebLoadTask type 1 to the current thread's looper, so the cache clear, the load and
     * the deferred-intent replay run after the current callback returns. A null url posts nothing.
     */
    public final void loadUrlLater(String url) {
        Handler handler = new Handler();
        if (url != null) {
            handler.post(new WebLoadTask(this, url, 1));
        }
    }

    /**
     * Logs out locally. Setting auto_login to "N" means onDestroy will also clear the login.
     * Unlike that path, this one also blanks crm_id and sets login_cache to false.
     */
    public final void clearLoginState() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.putString("auto_login", "N");
        prefs.putBoolean("login_cache", false);
        prefs.putString("userId", "");
        prefs.putString("crm_id", "");
        prefs.putString("login_token", "");
        prefs.putBoolean("login_state", false);
        String config = PushSdkConfig.KEY;
        PushSdkHolder.instance.setUserId("");
    }

    /**
     * Parses the login JSON, reading custNo, userId, autoLogin and loginToken as strings. It sends
     * custNo to a background task and uploads the stored push flags with the user to FcmDao. It
     * sets the push SDK user, queues PushSyncTask one second later, saves everything to
     * AppPreferences, registers custNo as the FingerPush identity and sends the "ad_activity"
     * event.
     */
    public final void applyLoginResult(String loginData) {
        int logLevel = LogConfig.level;
        JsonNode json = JsonParser.parse(loginData);
        FcmDao dao = new FcmDao();
        json.asObject();
        AppPreferences prefs = AppPreferences.getInstance();
        String custNo = json.asObject().get("custNo").asString();
        String userId = json.asObject().get("userId").asString();
        String autoLogin = json.asObject().get("autoLogin").asString();
        String loginToken = json.asObject().get("loginToken").asString();
        ReportCore core = LocalStore.getInstance().core;
        core.workers.common.submit(new BackgroundTask(16, core, custNo));
        // The flags default to "0" until setPushEnabled or setEventPushEnabled has written "Y" or
        // "N".
        String push = AppPreferences.getInstance().getString("push", "0");
        String eventPush = AppPreferences.getInstance().getString("event_push_enable", "0");
        dao.setAppPushInfo(push, eventPush, userId, custNo, new PushInfoCallback());
        String config = PushSdkConfig.KEY;
        PushSdkHolder.instance.setUserId(userId);
        new Handler().postDelayed(new PushSyncTask(4, push, eventPush), 1000);
        prefs.putString("userId", userId);
        prefs.putString("auto_login", autoLogin);
        prefs.putString("login_token", loginToken);
        prefs.putBoolean("login_state", true);
        prefs.putString("crm_id", custNo);
        // For example, {"custNo":"100","userId":"u","autoLogin":"N","loginToken":"t"} stores
        // crm_id "100" and login_cache false, and onDestroy later clears the login.
        if (autoLogin.equals("Y")) {
            prefs.putBoolean("login_cache", true);
        } else {
            prefs.putBoolean("login_cache", false);
        }
        FingerPushManager.getInstance(this).setIdentity(custNo, new IdentityCallback());
        PushSettings.instance.sendEvent(this, "ad_activity");
    }

    public final void setEventPushEnabled(boolean enabled) {
        String value = enabled ? "Y" : "N";
        int logLevel = LogConfig.level;
        // The page is told first and the preference is written after; the value is always "Y" or
        // "N".
        getWebView().getJsManager().execute("javascript:setEventEnabled('" + value + "');");
        AppPreferences.getInstance().putString("event_push_enable", value);
    }

    public final void setPushFlag(String channel, boolean enabled) {
        String value = enabled ? "Y" : "N";
        int logLevel = LogConfig.level;
        // Only "activity" selects the general push flag; any other channel string, null excepted,
        // updates the event push flag.
        if (channel.equals("activity")) {
            getWebView().getJsManager().execute("javascript:setPushEnabled('" + value + "');");
            AppPreferences.getInstance().putString("push", value);
        } else {
            getWebView().getJsManager().execute("javascript:setEventEnabled('" + value + "');");
            AppPreferences.getInstance().putString("event_push_enable", value);
        }
    }

    public final void setPushEnabled(boolean enabled) {
        String value = enabled ? "Y" : "N";
        int logLevel = LogConfig.level;
        getWebView().getJsManager().execute("javascript:setPushEnabled('" + value + "');");
        AppPreferences.getInstance().putString("push", value);
    }
}
