/*
 * Hosts the main FBWebView and drives startup. onCreate first starts IntroActivity for request
 * code 500. It then loads the main URL, asks for the FCM token and registers the FingerPush
 * device. It schedules timeoutRunnable after 2.5 seconds, stores a device id and, when the launch
 * intent carries push data, confirms that push. onActivityResult turns results into URL loads, a
 * reload or a push-read report, and then passes every result to the web view. onResume subscribes
 * to EventBus StringBox events and replays a saved app link after its stored delay.
 */
package com.galvidor.casamia.view;

import dialog.DialogHelper;

import app.delegate.ActivityRunnable;

import app.push.task.AppPreferences;

import notification.PushCheckCallback;
import notification.PushDevice;

import app.push.DialogClickListener;
import app.push.BaseWebActivity;
import app.push.StringBox;
import app.push.MainBackRunnable;

import regist.RegistDialogListener;

import app.token.ReportContext;

import app.worker.ProviderTask;

import app.applink.AppLinkRunnable;

import storage.LocalStore;

import common.ContextProvider;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import util.AppUtil;
import com.fingerpush.android.FingerPushManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.galvidor.casamia.R;
import com.galvidor.casamia.application.FBApplication;
import com.galvidor.casamia.core.webview.FBWebView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseWebActivity {
  public FBWebView webView;
  public Handler handler;
  /**
   * The same instance is posted in onCreate and removed in onDestroy; removeCallbacks matches by
   * object, so the two calls must use this one field.
   */
  public final MainBackRunnable timeoutRunnable = new MainBackRunnable(this, 1);
  /**
   * Static flag set by IntroActivity before it opens the reload screen; the request code 500
   * branch here acts only when it is true.
   */
  public static boolean pendingReload;

  // 인트로 흐름 체크
  @Override
  public final void checkIntroFlow() {
    ContextProvider provider = ContextProvider.getInstance();
    ArrayList<Activity> introTask = provider.activities;

    boolean contains = false;

    // The scan runs only when more than one activity is tracked, and it matches on toString
    // containing the class name.
    if (introTask.size() > 1) {
      for (Activity activity : introTask) {
        String activityName = activity.toString();

        if (activityName.contains("IntroActivity")) {
          contains = true;
          break;
        }
      }
    }

    SharedPreferences prefs = AppPreferences.getInstance().prefs;
    boolean firstVisit = prefs != null ? prefs.getBoolean("first_visit", true) : false;
    // The task runs on its own thread only when the intro is still tracked, the first visit is
    // over, and the intro was not skipped for a reload.
    if (contains && !firstVisit && !IntroActivity.skipIntro) {
      new Thread(new ProviderTask(provider, 4)).start();
    }
  }

  // 삭제 확인 다이얼로그 호출
  @Override
  public final void confirmDelete() {
    DialogHelper.showConfirmDialog(new RegistDialogListener(this, 2),
        new DialogClickListener(3), "삭제하시겠습니까?", "확인", "취소"
    );
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 외부 동작 수행
    if (resultCode == 6) {
      String url = data.getStringExtra("url");
      loadUrlLater(url);
    }

    switch (requestCode) {
      case 1:
        // 1000 and 1100 are the results SubActivity's goBack and goBackWithRefresh set. goBack
        // sends is_refresh false, so only 1100 or a sender passing true reloads the main URL.
        if (resultCode == 1000) {
          if (data == null)
            return;

          boolean isShouldRefresh = data.getBooleanExtra("is_refresh", false);
          if (isShouldRefresh) {
            String url = getString(R.string.app_main_url);
            loadUrlLater(url);
          }

        } else if (resultCode == 1100) {
          String url = getString(R.string.app_main_url);
          loadUrlLater(url);
        }
        break;

      case 4:
        sendPushRead("N");
        break;

      case 8:
        // 전달받은 URL로 이동
        String appLinkUrl = data != null ? data.getStringExtra("url") : null;

        if (appLinkUrl != null) {
          loadUrlLater(appLinkUrl);
        }
        break;

      case 404:
        if (data != null) {
          webView.reload();
        }
        break;

      case 500:
        // 인트로(리로드) 종료 후 로딩 화면을 덮고 메인 URL 다시 로드
        if (AppUtil.noNetwork(getApplicationContext()) != 1 && pendingReload) {
          // A white full-screen layout with the loading image is added on top of the web view,
          // covering the old content while the main URL reloads.
          LinearLayout linearReload = new LinearLayout(this);
          linearReload.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
          linearReload.setBackgroundColor(Color.WHITE);

          ImageView imageView = new ImageView(this);
          imageView.setImageResource(R.drawable.loading);

          linearReload.setOrientation(LinearLayout.VERTICAL);
          linearReload.setGravity(Gravity.CENTER);

          linearReload.addView(imageView);
          webView.addView(linearReload);

          loadUrlLater(getString(R.string.app_main_url));

          // A delayed ActivityRunnable follows one second after the reload is queued.
          new Handler().postDelayed(new ActivityRunnable(this, 3), 1000L);
        }
        break;

    }

    // Every result, handled above or not, still reaches super and the web view, which may be
    // waiting on a file chooser.
    super.onActivityResult(requestCode, resultCode, data);
    webView.handleActivityResult(requestCode, resultCode, data);
  }

  // 백 버튼 눌렀을 때 호출
  @Override
  public final void onBackPressed() {
    if (webView == null) return;

    // While a file chooser is pending, back is swallowed and a toast is shown instead.
    if (webView.getWebChromeClient().filePathCallback != null) {
      Toast.makeText(getApplicationContext(), getString(R.string.common_text_fileupload), Toast.LENGTH_SHORT).show();

      return;
    }

    if (webView != null) {
      if (webView.canGoBack()) {
        webView.goBack();
      } else {
        // At the start of the web history, back is handed to the inherited webState.
        webState.handleBackPress();
      }
    } else {
      webState.handleBackPress();
    }
  }

  // 앱 실행되었을 때
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.p_activity_web_main);
    overridePendingTransition(R.anim.fb_main_in, R.anim.fb_main_out);

    // 인트로 화면 먼저 실행
    Intent goToIntro = new Intent(getApplicationContext(), IntroActivity.class);
    goToIntro.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    // The intro is started first and opens on top of this screen, while the setup below keeps
    // running behind it.
    startActivityForResult(goToIntro, 500);

    // 화면 요소
    rootLayout = findViewById(R.id.rl_root);
    webView = findViewById(R.id.webMain);
    LinearLayout appLoading = findViewById(R.id.linearAppLoading);

    // init(처음 접속시 세팅)
    setupPayment();

    // load(메인 URL로 접속)
    String url = getString(R.string.app_main_url);
    loadUrlLater(url);

    // Gives the web view client a reference back to this activity.
    webView.getWebViewClient().activity = this;

    // FCM 토큰 요청
    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new ReportContext(this, 3));

    FingerPushManager fingerPushManager = FingerPushManager.getInstance(this);

    // 핑거푸시 디바이스 등록
    fingerPushManager.setDevice(new PushDevice());

    // 핸들러 생성
    handler = new Handler(getMainLooper());

    // 지연 시간 설정 (2.5초)
    long delayMillis = 2500;

    // Runnable 객체의 동작을 지연시킴
    handler.postDelayed(timeoutRunnable, delayMillis);

    // DeviceID 설정
    String deviceID = AppUtil.deviceId();

    // The device id is stored under the key "DeviceID".
    LocalStore.getInstance().put("DeviceID", deviceID);

    // 푸시 클릭으로 실행된 경우 확인 처리
    if (getIntent() != null) {
      Bundle pushData = getIntent().getBundleExtra("data");

      if (pushData != null) {
        String messageId = FingerPushManager.getMessageId(pushData);
        String messageLabel = FingerPushManager.getMessageLabel(pushData);
        String pushMode = FingerPushManager.getPushMode(pushData);

        FingerPushManager.getInstance(this).checkPush(messageId, pushMode, messageLabel, new PushCheckCallback());
        // Clears push_read, as PushListActivity does.
        AppPreferences.getInstance().putBoolean("push_read", false);
      }
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();

    // 초기화 상태 해제
    FBApplication.initialized = false;

    // handler 초기화
    if (handler != null) {
      handler.removeCallbacks(timeoutRunnable);
    }

    if (receiver != null) {
      try {
        receiver.context.unregisterReceiver(receiver);
      } catch (IllegalArgumentException e) {
        // 이미 해제된 경우 무시
      }
    }

    // 메모리에 존재하는 쿠키 디스크에 저장
    CookieManager.getInstance().flush();
  }

  @Override
  public final void onPause() {
    super.onPause();

    // Flushing on pause writes the in-memory cookies to disk whenever the screen leaves the
    // foreground.
    CookieManager.getInstance().flush();
    webView.onPause();
  }

  @Override
  public final void onResume() {
    super.onResume();

    webView.onResume();

    try {
      // onResume runs many times, and registering again raises an EventBus exception; it is
      // ignored here.
      EventBus.getDefault().register(this);
    } catch (Exception e) {
      // do nothing.
    }

    // 앱링크를 타고 왔는지 체크
    AppPreferences pref = AppPreferences.getInstance();
    String appLinkUrl = pref.getString("applink_url", "");

    if (!"".equals(appLinkUrl)) {
      SharedPreferences prefs = pref.prefs;
      // Missing prefs give a delay of 0, so nothing is posted and the stored link is kept.
      int delay = prefs != null ? prefs.getInt("applink_delay", 0) : 0;

      if (delay > 0) {
        // With a delay such as 500, the link opens 500 ms later; the url and delay are then
        // cleared, so it replays only once.
        new Handler().postDelayed(new AppLinkRunnable(this, appLinkUrl, 5, false), delay);

        // 딜레이 시간 초기화
        pref.putString("applink_url", "");
        pref.setAppLinkDelay(0);
      }
    }

  }

  @Override
  public final RelativeLayout getRootLayout() {
    return rootLayout;
  }

  @Override
  public final FBWebView getWebView() {
    return webView;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void testEvent(StringBox event) {
    String newUrl = event.value;
    // ThreadMode.MAIN delivers the event on the main thread, so the URL load starts from the UI
    // thread.
    loadUrlLater(newUrl);
  }

  @Override
  public final void goBack() {
    // Posting to the web view queue defers the back action until the current UI work is done.
    webView.post(new MainBackRunnable(this, 0));
  }

  @Override
  public final void goBackWithRefresh() {
    // 메인에서는 사용하지 않음.
  }
}
