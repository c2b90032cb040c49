/*
 * Gathers device-side data and reports it. Both branches require PushSdk.authenticated, resolve
 * the session id from preferences with the device id as fallback, and build a PushPayload around a
 * DeviceInfo that carries only the relevant fields. The location branch posts under
 * pushEventPrefix plus PUSH_EVENT with code "LC". The device branch posts app name, app version,
 * OS build values, model, Android ID and SDK level under eventPrefix plus DEVICE. Errors are
 * logged and swallowed.
 */
package app.push2;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.e_2;

import org.json.JSONObject;

import core.BackgroundTaskKinds;
import core.LocationThread;
import json.JsonParser;
import logging.Logger;
import model.DeviceInfo;
import model.PushPayload;
import model.RequestConfig;
import prefs.PrefKeys;

/** Kind 0 sends the customer location, any other kind sends app and device details. */
public final class DeviceInfoTask implements Runnable {
    public final int kind;
    public final PushSdk sdk;

    public DeviceInfoTask(PushSdk sdk, int kind) {
        this.kind = kind;
        this.sdk = sdk;
    }

    @Override
    public final void run() {
        PushSdk pushSdk = this.sdk;
        int kind = this.kind;
        switch (kind) {
            case 0:
                String tag = PushSdk.TAG;
                try {
                    Context context = PushSdk.context;
                    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    // A one-element array, so LocationThread can write its result into a slot that
                    // this method then reads.
                    Location[] locations = {null};
                    // Both fine and coarse location permissions must be granted; otherwise no
                    // thread starts and the slot stays null.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        new LocationThread(locations, locationManager, 1).start();
                    }
                    Location location = locations[0];
                    // A null location ends the task with no log and no event, before
                    // authentication is even checked.
                    if (location != null) {
                        if (PushSdk.authenticated) {
                            String sessionId = pushSdk.prefs.getString(PrefKeys.KEY_SESSION_ID, null);
                            String memberId = pushSdk.memberIdOf(pushSdk.prefs.getString(PrefKeys.KEY_MEMBER, null));
                            // The stored request config is parsed and cast; it is sent only
                            // together with a member id.
                            RequestConfig requestConfig = (RequestConfig) new JsonParser().fromJson(pushSdk.prefs.getString(PrefKeys.KEY_REQUEST_CONFIG, null));
                            String resolvedSessionId = e_2.n(sessionId) ? pushSdk.deviceId() : sessionId;
                            String key = pushSdk.identity.getKey();
                            String deviceId = pushSdk.deviceId();
                            Double latitude = location.getLatitude();
                            Double longitude = location.getLongitude();
                            // Only latitude and longitude are set on DeviceInfo.
                            DeviceInfo deviceInfo = new DeviceInfo(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, latitude, longitude, null);
                            // Without a member id neither the member id nor the request config is sent
                            if (memberId == null || memberId.isEmpty()) {
                                memberId = null;
                                requestConfig = null;
                            }
                            // This payload places "MA" in the third argument rather than the
                            // second, as the other events do, and adds the "LC" code.
                            PushPayload payload = new PushPayload(key, null, "MA", deviceId, resolvedSessionId, null, null, "LC", memberId, deviceInfo, requestConfig);
                            pushSdk.eventSender.send(PushSdk.pushEventPrefix + BackgroundTaskKinds.PUSH_EVENT, new JSONObject(new JsonParser().toJson(payload)));
                            return;
                        }
                        Logger.warn(tag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                        return;
                    }
                    return;
                } catch (Exception e) {
                    Logger.error(e, tag, "Error logging setCustomerLocation");
                    return;
                }
            default:
                String tag2 = PushSdk.TAG;
                try {
                    if (PushSdk.authenticated) {
                        String sessionId2 = pushSdk.prefs.getString(PrefKeys.KEY_SESSION_ID, null);
                        // Same session fallback as the location branch: the device id when e_2.n
                        // reports true.
                        String resolvedSessionId2 = e_2.n(sessionId2) ? pushSdk.deviceId() : sessionId2;
                        String key2 = pushSdk.identity.getKey();
                        String deviceId2 = pushSdk.deviceId();
                        Context context2 = PushSdk.context;
                        ApplicationInfo applicationInfo = context2.getApplicationInfo();
                        // The app name comes from the label resource when its id is positive, else
                        // from the non-localized label, else it is an empty string.
                        int labelRes = applicationInfo.labelRes;
                        String label = TextUtils.isEmpty(applicationInfo.nonLocalizedLabel) ? "" : applicationInfo.nonLocalizedLabel.toString();
                        String appName = labelRes > 0 ? context2.getString(labelRes) : label;
                        String versionName = "";
                        try {
                            // If the package lookup throws NameNotFoundException, versionName
                            // stays empty and the event is still sent.
                            versionName = context2.getPackageManager().getPackageInfo(context2.getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException ignored) {
                        }
                        String incremental = Build.VERSION.INCREMENTAL;
                        String release = Build.VERSION.RELEASE;
                        String model = Build.MODEL;
                        // Read from the secure settings through PushSdk.context, the same context
                        // used for the app info.
                        String androidId = Settings.Secure.getString(PushSdk.context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        Integer sdkInt = Build.VERSION.SDK_INT;
                        // Slots four to eleven carry app name, version, build incremental,
                        // release, model, Android ID, SDK level and a fixed SDK version string.
                        DeviceInfo deviceInfo2 = new DeviceInfo(null, null, null, appName, versionName, incremental, release, model, androidId, sdkInt, "1.0.47", null, null, null, null, null, null, null);
                        PushPayload payload2 = new PushPayload(key2, "MA", null, deviceId2, resolvedSessionId2, null, null, null, null, deviceInfo2, null);
                        pushSdk.eventSender.send(PushSdk.eventPrefix + BackgroundTaskKinds.DEVICE, new JSONObject(new JsonParser().toJson(payload2)));
                        return;
                    }
                    Logger.warn(tag2, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    return;
                } catch (Exception e2) {
                    Logger.error(e2, tag2, "Error method setETC() logging");
                    return;
                }
        }
    }
}
