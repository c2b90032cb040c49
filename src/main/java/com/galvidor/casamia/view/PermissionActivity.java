/*
 * Shows the first-run push consent screen. onCreate wires the alarm icon to a
 * PushPermissionClickListener, and showPermissionDialog opens a PermissionDialog with the positive
 * and negative listeners. applyPushPermission sends the stored push and event values through
 * FcmDao and toasts an enabled or disabled notice with today's date. It then stores push_enable,
 * clears first_visit and finishes. Back exits the app rather than skipping the choice.
 */
package com.galvidor.casamia.view;

import app.base.BaseActivity;

import common.ContextProvider;

import app.push.task.AppPreferences;

import app.permission.PermissionDialog;

import app.push.PushPermissionClickListener;
import app.push.PushInfoSilentCallback;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galvidor.casamia.R;
import com.galvidor.casamia.application.FBApplication;
import com.galvidor.casamia.core.dao.FcmDao;

import java.text.SimpleDateFormat;
import java.util.Date;

/***
 * (최초 1회) 푸시 수신 및 이벤트 알림 거부 활성화 팝업 화면
 */
public class PermissionActivity extends BaseActivity {

    public PermissionDialog dialog;

    /**
     * Both listeners are created once per instance and reused each time the dialog is shown.
     */
    public final PushPermissionClickListener positiveListener = new PushPermissionClickListener(this, 1);
    public final PushPermissionClickListener negativeListener = new PushPermissionClickListener(this, 2);

    public static final int DEFAULT_VALUE = 0;

    public final void showPermissionDialog() {
        // Each call builds a new dialog and replaces the field reference.
        dialog = new PermissionDialog(PermissionActivity.this);
        dialog.positiveListener = positiveListener;
        dialog.negativeListener = negativeListener;
        dialog.show();
    }

    // 푸시 수신 동의 여부 저장 및 안내
    public static void applyPushPermission(PermissionActivity self, String permit) {
        FcmDao fcmDao = new FcmDao();

        AppPreferences pref = AppPreferences.getInstance();
        String push = pref.getString("push", "");
        String promotion = pref.getString("event_push_enable", "");

        Log.e("@@@ 푸시 퍼미션", promotion);
        Log.e("@@@ 푸시 이벤트 퍼미션", push);

        String userId = AppPreferences.getInstance().getString("userId", "") != null
                ? AppPreferences.getInstance().getString("userId", "0") : null;

        String crmId = AppPreferences.getInstance().getString("crm_id", "0");
        String msg;

        // The values sent are the ones already in preferences, not permit.
        fcmDao.setAppPushInfo(push, promotion, userId, crmId, new PushInfoSilentCallback());

        // alert
        if ("1".equals(permit)) {
            msg = self.getApplicationContext().getString(R.string.common_enable);
        } else {
            msg = self.getApplicationContext().getString(R.string.common_disable);
        }

        String notice = self.getApplicationContext().getString(R.string.permission_approve);
        // permission_approve must take three arguments in this order: the state text, the date as
        // yyyy-MM-dd, then the state text again.
        String formatStringToast = String.format(notice, msg, new SimpleDateFormat("yyyy-MM-dd").format(new Date()), msg);

        // The toast uses the application context, so it still shows after this activity finishes.
        Toast.makeText(FBApplication.instance.getApplicationContext(), formatStringToast, Toast.LENGTH_SHORT).show();

        // 최초 방문 여부 해제
        pref.putBoolean("push_enable", permit.equals("1"));
        // Clearing first_visit makes IntroActivity and MainActivity.checkIntroFlow treat later
        // launches as return visits.
        pref.putBoolean("first_visit", false);

        self.finish();
    }

    @Override
    public final void onBackPressed() {
        ContextProvider.getInstance().exitApp();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_permission);

        View iconAlarm = findViewById(R.id.iv_icon_alarm);
        iconAlarm.setOnClickListener(new PushPermissionClickListener(this, 0));
    }
}
