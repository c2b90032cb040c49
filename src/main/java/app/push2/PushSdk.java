package app.push2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.e_2;
import com.galvidor.casamia.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import executor.TaskExecutor;
import json.JsonParser;
import logging.Logger;
import model.RequestConfig;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import prefs.PrefKeys;
import push.PushConfig;
import push.PushConfigBuilder;
import util.JsonUtil;

/**
 * The Zalvitra push SDK core (one instance, held by PushSdkHolder). Its events reach the push
 * server only after the server has accepted the service key and package name ({@link #authenticated}).
 */
public class PushSdk {
    public static final String TAG = "ZalvitraPush";
    public static final String PREFS_NAME = "zalvitra_push_sdk";
    /** Settings keys of the launch activity (the other settings keys are string resources). */
    public static final String KEY_LAUNCH_ACTIVITY = "launch_activity";
    private static final String AUTH_PATH = "auth";

    /** Set only by the push server's answer to the service key and package name. */
    public static volatile boolean authenticated;
    public static Context context;
    public static String eventPrefix;
    public static String pushEventPrefix;
    /** The campaigns of the last indirect open, kept for this process. */
    public static List<Object> openedCampaigns;
    private static boolean authRequested;

    public TaskExecutor executor;
    public SharedPreferences preferences;
    public PrefKeys prefs;
    public Identity identity;
    public Identity appInfo;
    public EventSender eventSender;

    public static void init(Context appContext, PushConfig config) {
        PushSdk sdk = PushSdkHolder.instance;
        context = appContext.getApplicationContext();
        sdk.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sdk.prefs = new PrefKeys(sdk.preferences);
        sdk.identity = sdk.appInfo = new Identity(PushConfigBuilder.apiKey, context.getPackageName());
        sdk.eventSender = new EventSender(context.getString(R.string.zalvitra_sdk_server_url));
        PushConfigBuilder settings = PushConfig.settings;
        SharedPreferences.Editor edit = sdk.preferences.edit();
        if (settings != null) {
            edit.putString(context.getString(R.string.zalvitra_key_small_icon), settings.iconResourceName);
            edit.putInt(context.getString(R.string.zalvitra_key_channel_importance), settings.importance);
            edit.putBoolean(context.getString(R.string.zalvitra_key_handle_click), settings.launchEnabled);
            edit.putString(KEY_LAUNCH_ACTIVITY, settings.launchActivityName);
        }
        // A session lasts one run of the app
        if (!authRequested) {
            edit.putString(PrefKeys.KEY_SESSION_ID, UUID.randomUUID().toString());
        }
        edit.apply();
        if (!authRequested) {
            authRequested = true;
            sdk.executor.execute(sdk::authenticate);
        }
    }

    /** Asks the push server to accept the service key for this package; only its yes opens the gate. */
    void authenticate() {
        String key = identity.getKey();
        if (e_2.m(key)) {
            Logger.warn(TAG, "Api Key is Empty. Please register api key.");
            return;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("serviceKey", key);
            request.put("packageName", identity.packageName);
            JSONObject answer = eventSender.send(eventPrefix + AUTH_PATH, request);
            authenticated = answer != null && answer.optBoolean("authenticated", false);
        } catch (Exception e) {
            Logger.error(e, TAG, "Error authenticating the SDK");
        }
        if (!authenticated) {
            Logger.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            return;
        }
        executor.execute(new DeviceInfoTask(this, 1));
        executor.execute(new DeviceInfoTask(this, 0));
        executor.execute(new AgreedPushTask(this, NotificationManagerCompat.from(context).areNotificationsEnabled(), 0));
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(
                token -> executor.execute(new ContactUpdateTask(this, token, 2)));
    }

    /** Builds the request config from the web values (a JSON list of game ids) and stores it. */
    public static void applyConfig(String webValues) {
        if (e_2.m(webValues)) {
            return;
        }
        List<String> gameIds = (List<String>) new JsonParser().read(new JsonReader(new StringReader(webValues)), new StringListToken());
        PushSdk sdk = PushSdkHolder.instance;
        SharedPreferences.Editor edit = sdk.preferences.edit();
        PrefKeys.putString(edit, PrefKeys.KEY_REQUEST_CONFIG, new JsonParser().toJson(new RequestConfig(gameIds)));
        edit.apply();
    }

    public static void saveCampaignList(List<Object> campaigns) {
        openedCampaigns = campaigns;
    }

    /** Sends the member id of the logged-in user ("" when logged out). */
    public void setUserId(String userId) {
        executor.execute(new ContactUpdateTask(this, userId, 0));
    }

    /** This install's id, made once and kept. */
    public String deviceId() {
        String id = preferences.getString(PrefKeys.KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(PrefKeys.KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    /** The member id out of the stored {"memberId": ...}; null when there is none. */
    public String memberIdOf(String stored) {
        if (e_2.m(stored)) {
            return null;
        }
        try {
            String memberId = new JSONObject(stored).optString("memberId", "");
            return memberId.isEmpty() ? null : memberId;
        } catch (Exception e) {
            return null;
        }
    }

    private JsonArray storedCampaigns() {
        String stored = prefs.getString(PrefKeys.KEY_CAMPAIGNS, "");
        return e_2.m(stored) ? new JsonArray() : (JsonArray) JsonUtil.parseString(stored);
    }

    public boolean containsCampaign(String campaignId) {
        for (JsonElement campaign : storedCampaigns()) {
            if (campaign.isJsonObject() && campaign.getAsJsonObject().has("campaignId")
                    && campaign.getAsJsonObject().get("campaignId").getAsString().equals(campaignId)) {
                return true;
            }
        }
        return false;
    }

    /** The stored delivered campaigns less the one with this id (it has been opened). */
    public JsonArray campaignsWithout(String campaignId) {
        JsonArray left = new JsonArray();
        for (JsonElement campaign : storedCampaigns()) {
            boolean same = campaign.isJsonObject() && campaign.getAsJsonObject().has("campaignId")
                    && campaign.getAsJsonObject().get("campaignId").getAsString().equals(campaignId);
            if (!same) {
                left.add(campaign);
            }
        }
        return left;
    }

    public ImageLoader imageLoader() {
        return new ImageLoader();
    }

    /** The service key and package name this SDK reports under. */
    public static final class Identity {
        private final String key;
        public final String packageName;

        Identity(String key, String packageName) {
            this.key = key;
            this.packageName = packageName;
        }

        public String getKey() {
            return key;
        }

        public String appKey() {
            return key;
        }
    }

    /** Posts JSON events to the push server named in the SDK's settings. */
    public static final class EventSender {
        private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
        private final String serverUrl;
        private final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();

        EventSender(String serverUrl) {
            this.serverUrl = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
        }

        /** Posts body to path; answers the server's JSON reply, or null when it has none. */
        public JSONObject send(String path, JSONObject body) throws IOException {
            Request request = new Request.Builder().url(serverUrl + path)
                    .post(RequestBody.create(body.toString(), JSON)).build();
            try (Response response = client.newCall(request).execute()) {
                String text = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    throw new IOException("Push server answered " + response.code() + " for " + path);
                }
                return text.trim().startsWith("{") ? new JSONObject(text) : null;
            } catch (org.json.JSONException e) {
                throw new IOException(e);
            }
        }
    }

    /** Loads notification images; the download runs on its own thread, so the main thread may wait for it. */
    public static final class ImageLoader {
        /** The picture at url, or null when it cannot be had within 10 seconds. */
        public Bitmap loadBitmap(String url) {
            FutureTask<Bitmap> task = new FutureTask<>(() -> {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                try (InputStream in = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            });
            new Thread(task, "push-image").start();
            try {
                return task.get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                Logger.error(e, TAG, "Could not load the image " + url);
                return null;
            }
        }
    }
}
