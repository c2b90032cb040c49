/*
 * Runs the launch gate. onCreate checks in turn for root, for a debugger or debuggable build, and
 * for the app signature. On any failure it shows a toast, posts an IntroStepRunnable two seconds
 * later and returns before the later steps. When all checks pass and AppUtil.noNetwork reports 1,
 * it sets the static flags and MainActivity.pendingReload and opens ReLoadActivity for request
 * code 500. Otherwise it asks FcmDao for the app version and, after the first visit, sends the
 * stored push consent and mirrors it into PushSettings. A request code 500 result finishes this
 * screen with RESULT_OK.
 */
package com.galvidor.casamia.view;

import app.base.BaseActivity;

import common.ContextProvider;

import app.push.IntroUpdateCallback;
import app.push.IntroStepRunnable;
import app.push.PushInfoLogCallback;

import app.push.task.AppPreferences;

import notification.PushSettings;

import util.AppUtil;
import com.bumptech.glide.RequestManager;
import com.galvidor.casamia.R;
import com.galvidor.casamia.core.dao.FcmDao;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.util.Base64;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 루팅/디버그/서명 검사 > 업데이트 안내 > 푸시 수신 정보 전송 순서로 처리되는 인트로 액티비티
 */
public class IntroActivity extends BaseActivity {

    /**
     * Static, so the value outlives this instance for as long as the process lives; it is set only
     * on the no-network path.
     */
    public static boolean needsReload;
    /**
     * MainActivity.checkIntroFlow reads this flag and skips its ProviderTask when it is set.
     */
    public static boolean skipIntro;
    public RequestManager imageLoader;
    public String signatureHash;

    // Runnable 작업을 하나의 객체로 관리
    public final IntroStepRunnable retryRunnable;

    public IntroActivity() {
        new Handler();
        retryRunnable = new IntroStepRunnable(this, 0);
    }

    // 설치 마켓으로 이동
    public static void openMarket(IntroActivity activity) {
        // The store URI is built from the running package name, so the listing matches the
        // installed app id.
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        activity.startActivity(goToMarket);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 500://RELOAD 끝나면 메인으로 이동
                // This hands RESULT_OK back to MainActivity, which started the intro with the same
                // request code 500 and runs its reload branch for it.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public final void onBackPressed() {
        // 백버튼 정책 적용
        ContextProvider.getInstance().exitApp();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_front_intro);

        // 루팅 체크 (su 파일 존재, su 실행 가능, test-keys 빌드)
        String[] rootPaths = {"/sbin/su", "/system/su", "/system/bin/su", "/system/sbin/su", "/system/xbin/su",
                "/system/xbin/mu", "/system/bin/.ext/.su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
                "/system/usr/su-backup", "/data/data/com.noshufou.android.su", "/data/local/su", "/su/bin/su",
                "/system/app/Superuser.apk", "/system/app/su.apk", "/system/bin/.ext", "/system/xbin/.ext"};
        boolean rooted = false;
        // A hit on any listed path is enough; the loop stops at the first one found.
        for (String path : rootPaths) {
            if (new File(path).exists()) {
                rooted = true;
                break;
            }
        }
        if (!rooted) {
            try {
                // If the su command starts, the device counts as rooted; any Error or Exception
                // falls back to the test-keys tag check.
                Runtime.getRuntime().exec("su");
                rooted = true;
            } catch (Error | Exception e) {
                String tags = Build.TAGS;
                rooted = tags != null && tags.contains("test-keys");
            }
        }
        if (rooted) {
            Toast.makeText(getApplicationContext(), R.string.intro_not_support_device, Toast.LENGTH_SHORT).show();

            // All three failed checks post this same delayed step; the 2000 ms delay lets the
            // toast show first, and the return skips every later step.
            new Handler().postDelayed(new IntroStepRunnable(this, 1), 2000);
            return;
        }

        // 디버거 연결 및 디버그 빌드 체크
        Context applicationContext = getApplicationContext();
        // FLAG_DEBUGGABLE is set for debuggable builds, so those stop here even when no debugger
        // is attached.
        if (Debug.isDebuggerConnected() || (applicationContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Toast.makeText(getApplicationContext(), R.string.intro_not_support_debug, Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new IntroStepRunnable(this, 1), 2000);
            return;
        }

        // 패키지명 가져오기
        String packageName = this.getPackageName();
        Signature[] signatures;
        PackageManager pm = this.getPackageManager();

        String signature = this.getResources().getString(R.string.app_hash);
        String signatureSha = null;
        try {
            signatures = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;

            // Only the first signature is hashed. "SHA" gives a 20-byte digest, which NO_WRAP
            // Base64 turns into 28 characters with no newline, and that string must equal
            // R.string.app_hash exactly.
            MessageDigest sigDigest = MessageDigest.getInstance("SHA");
            if (signatures.length > 0) {
                sigDigest.update(signatures[0].toByteArray());
                signatureSha = Base64.encodeToString(sigDigest.digest(), Base64.NO_WRAP);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            // A failed lookup or digest leaves signatureSha null, which never equals the expected
            // hash, so the app-hash check fails.
            signatureSha = null;
        }
        // 서명 해시값이 다르면 안내 후 종료
        if (signature == null || !signature.equals(signatureSha)) {
            Toast.makeText(getApplicationContext(), R.string.intro_not_support_paid, Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new IntroStepRunnable(this, 1), 2000);
            return;
        }

        // 재실행 화면이 필요한 상태인지 확인
        if (AppUtil.noNetwork(getApplicationContext()) == 1) {
            // These statics and MainActivity.pendingReload are set on this path only; MainActivity
            // reads pendingReload after the intro returns.
            IntroActivity.needsReload = true;
            IntroActivity.skipIntro = true;

            Intent goToReload = new Intent(IntroActivity.this, ReLoadActivity.class);
            startActivityForResult(goToReload, 500);

            MainActivity.pendingReload = true;
            return;
        } else {
            // 업데이트 다이얼로그 호출
            FcmDao fcmDao = new FcmDao();
            // The version check runs on every passing connected launch, first visit included.
            fcmDao.getAppVer(new IntroUpdateCallback(this));

            SharedPreferences prefs = (SharedPreferences) AppPreferences.getInstance().prefs;
            // Missing prefs count as not a first visit. On a first visit the method returns here,
            // so no consent log is sent from this screen.
            boolean firstVisit = prefs != null ? prefs.getBoolean("first_visit", true) : false;
            if (firstVisit) return;

            // 푸시 수신동의 LOG 전송 (동의/거부)
            String push = AppPreferences.getInstance().getString("push", "0");
            String eventProm = AppPreferences.getInstance().getString("event_push_enable", "0");
            String userId = AppPreferences.getInstance().getString("userId", "0");
            String crmID = AppPreferences.getInstance().getString("crm_id", "0");

            // Each value falls back to "0" when it is absent.
            fcmDao.setAppPushInfo(push, eventProm, userId, crmID, new PushInfoLogCallback());

            PushSettings pushSettings = PushSettings.instance;
            // Only the exact value "Y" turns a setting on; any other stored value turns it off.
            pushSettings.setPushEnabled(this, "Y".equals(push));
            pushSettings.setEventPushEnabled(this, "Y".equals(eventProm));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        overridePendingTransition(R.anim.fb_back_in, R.anim.fb_back_out);
    }

    @Override
    public final void onStop () {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }
}
