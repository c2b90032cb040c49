/*
 * Runs once at process start and sets up app-wide services in a fixed order. It first publishes
 * itself and a ContextProvider as statics, binds the shared preferences once and registers a
 * screen-off and dialog-close receiver. It then builds the push settings, starts the push SDK and
 * sets its user id from the saved login state, and ends by starting Kakao ad tracking and Adjust.
 */
package com.galvidor.casamia.application;

import app.push.task.AppPreferences;

import push.PushConfig;
import push.PushConfigBuilder;
import app.push2.PushSdk;
import app.push2.PushSdkHolder;

import startup.AppInitializer;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.bumptech.glide.e_2;
import com.galvidor.casamia.R;
import com.galvidor.casamia.view.MainActivity;
import com.kakao.ad.tracker.KakaoAdTracker;

import compat.ContextHelper;

import java.util.ArrayList;

import common.ContextProvider;

import logging.Logger;
import tracking.ActivityTracker;
import receiver.ScreenReceiver;

public class FBApplication extends Application {
    public static boolean initialized;
    /**
     * Assigned as the first step of onCreate. ServiceGenratorHelper reads it in its static
     * initializer to load the base URL, so that class must not load any earlier.
     */
    public static FBApplication instance;

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;

        // The provider becomes the shared instance and is registered for lifecycle callbacks, then
        // gets a fresh empty activities list.
        ContextProvider contextProvider = new ContextProvider(0);
        ContextProvider.instance = contextProvider;
        registerActivityLifecycleCallbacks(contextProvider);
        ContextProvider.instance.activities = new ArrayList<>();
        AppPreferences appPreferences = AppPreferences.getInstance();
        final Context applicationContext = getApplicationContext();
        // A null editor means the preferences are not bound yet. The file is then opened once and
        // the same SharedPreferences goes into all three fields before the editor is created.
        if (appPreferences.editor == null) {
            SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("Guud", Context.MODE_PRIVATE);
            appPreferences.sharedPreferences = appPreferences.prefs = appPreferences.preferences = sharedPreferences;
            appPreferences.editor = sharedPreferences.edit();
        }
        IntentFilter intentFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        // API 33 and above register through ContextHelper, and older versions call
        // registerReceiver directly; each path passes its own argument to ScreenReceiver.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextHelper.registerReceiver(this, new ScreenReceiver(0), intentFilter);
        } else {
            registerReceiver(new ScreenReceiver(1), intentFilter);
        }

        // 알림 설정
        PushConfigBuilder pushConfigBuilder = new PushConfigBuilder();
        String string = getResources().getString(R.string.CPYS_PRICES_INFO);
        // Depending on e_2.m, the resource string is stored as the static apiKey, or an error is
        // logged and no key is set.
        if (!e_2.m(string)) {
            PushConfigBuilder.apiKey = string;
        } else {
            Logger.e(PushConfig.TAG, "Api Key is Empty. Please register api key.");
        }
        pushConfigBuilder.notificationEnabled = true;
        pushConfigBuilder.launchActivityName = MainActivity.class.getName();
        pushConfigBuilder.launchEnabled = true;
        pushConfigBuilder.iconResourceName = getResources().getResourceName(R.mipmap.iconapp02);
        pushConfigBuilder.lowerLimit = 30;
        pushConfigBuilder.upperLimit = 40;
        if (Build.VERSION.SDK_INT > 24) {
            pushConfigBuilder.importance = NotificationManager.IMPORTANCE_HIGH;
        }

        PushConfig pushConfig = new PushConfig();
        // settings is static, so this PushConfig and the later one both carry the same builder.
        PushConfig.settings = pushConfigBuilder;
        PushSdk.init(this, pushConfig);

        PushSdk pushSdk = PushSdkHolder.instance;
        registerActivityLifecycleCallbacks(ActivityTracker.instance);

        Logger.level = Log.VERBOSE;
        AppInitializer.init(this);
        AppPreferences appPreferences1 = AppPreferences.getInstance();
        // Only an exact "Y" under auto_login sends the saved userId. Any other value, or a missing
        // one read as "", sets an empty user id.
        if(appPreferences1.getString("auto_login","").equals("Y")){
            pushSdk.setUserId(appPreferences1.getString("userId",""));
        }else{
            pushSdk.setUserId("");
        }
        PushConfig pushConfig2 = new PushConfig();
        PushConfig.settings = pushConfigBuilder;
        PushSdk.init(this, pushConfig2);

        if (!KakaoAdTracker.isInitialized()) {
            KakaoAdTracker.getInstance().init(this.getApplicationContext(), getString(R.string.kakao_ad_track_id));
        }

        String environment;
        String appToken = getResources().getString(R.string.adjust_app_token);
        // Only an exact match with the release package name selects production; any other package
        // name reports to sandbox.
        if ("com.galvidor.casamia".equals(getPackageName())) {
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        } else {
            environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        }
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        config.setLogLevel(LogLevel.ERROR);
        Adjust.onCreate(config);

    }
}
