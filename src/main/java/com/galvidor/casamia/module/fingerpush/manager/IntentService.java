/*
 * Receives push messages and turns each into either a system notification or an in-app display.
 * onMessageReceived first drops the message when notification permission is missing or when it is
 * an Adjust uninstall-detection payload. Payloads whose routing handler matches a resource string
 * are copied into a Bundle and sent to PushRouter's receiver; everything else goes to the
 * FingerPush base class. onMessage stores push_read as true and then either builds a notification
 * or posts a PushClickData task for the current activity. checkPush reports an opened push to
 * FingerPush and sets push_read back to false.
 */
package com.galvidor.casamia.module.fingerpush.manager;

import notification.PushClickData;
import notification.PushCheckCallback;
import notification.NotificationHelper;

import compat.BigPictureStyle;
import compat.BigTextStyle;
import compat.NotificationBuilder;

import app.push2.PushRouter;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.adjust.sdk.Util;
import util.AppUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.FutureTarget;
import com.fingerpush.android.FingerPushFcmListener;
import com.fingerpush.android.FingerPushManager;
import com.galvidor.casamia.R;
import com.galvidor.casamia.application.FBApplication;
import com.galvidor.casamia.view.MainActivity;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import logging.Logger;

import com.google.firebase.messaging.RemoteMessage;

import app.push.task.AppPreferences;

import common.ContextProvider;

/**
 * Push receiver. It builds a system notification when the app is not initialized or when
 * AppUtil.hasText(imgUrl) holds; otherwise it hands the message to the current activity.
 */
public class IntentService extends FingerPushFcmListener {
    /**
     * Replaced on each onMessage call and used for the Glide image load, so it holds whatever
     * context was passed most recently.
     */
    public Context context;

    @Override
    public final void onMessage(Context context, Bundle data) {
        this.context = context;

        // Title and message are both required. A message missing either is ignored, with no
        // notification and no change to the flag.
        if (data.get("data.title") == null || data.get("data.message") == null) {
            return;
        }

        final String title = (String) data.get("data.title");
        final String message = (String) data.get("data.message");
        // A missing weblink or imgUrl becomes an empty string, so hasText(imgUrl) is false for it.
        final String weblink = (data.get("data.weblink") != null) ? (String) data.get("data.weblink") : "";
        final String imgUrl = (data.get("data.imgUrl") != null) ? (String) data.get("data.imgUrl") : "";

        // 푸시 수신여부 업데이트
        AppPreferences.getInstance().putBoolean("push_read", true);

        // For example, when the app is initialized and imgUrl is empty, the message goes to the
        // in-app branch. The same message with an image URL still produces a notification while
        // the app is running.
        if (!FBApplication.initialized || AppUtil.hasText(imgUrl)) {
            String noticeTitle = AppUtil.urlDecode(title);
            String noticeMessage = AppUtil.urlDecode(message);
            String channelId = this.getString(R.string.default_notification_channel_id);
            PendingIntent pendingIntent = createPendingIntent(data);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationBuilder builder = new NotificationBuilder(this, channelId);
            builder.notification.icon = R.drawable.ic_notification; // set icon
            builder.contentTitle = NotificationBuilder.limitLength(noticeTitle); // set title
            builder.contentText = NotificationBuilder.limitLength(noticeMessage); // set contents text
            builder.setAutoCancel(true); // auto dismiss
            builder.setSound(defaultSoundUri);
            builder.contentIntent = pendingIntent; // pending intent to process when push message is opened
            BigTextStyle textStyle = new BigTextStyle(); // set Big style
            textStyle.bigText = NotificationBuilder.limitLength(noticeMessage);
            builder.setStyle(textStyle);

            // 이미지를 받으면 큰 이미지가 보이는 노티 형태로 변경
            Bitmap bitmapPicture = null;
            if (AppUtil.hasText(imgUrl)) {
                Context loadContext = this.context;
                RequestManager requestManager = Glide.with(loadContext);
                FutureTarget<Bitmap> future = requestManager.asBitmap().load(imgUrl).submit();
                try {
                    // get() blocks this thread until the download ends, so this must not run on
                    // the main thread. A failed or interrupted load leaves the bitmap null, and
                    // the big-text style then stays.
                    bitmapPicture = future.get();
                } catch (ExecutionException e) {
                } catch (InterruptedException e) {
                }

                if (bitmapPicture != null) {
                    BigPictureStyle pictureStyle = new BigPictureStyle();
                    IconCompat icon = IconCompat.createWithBitmap(bitmapPicture);
                    pictureStyle.picture = icon;
                    // The picture style replaces the big-text style set earlier, and the same
                    // bitmap also becomes the large icon.
                    builder.setStyle(pictureStyle);
                    builder.setLargeIcon(bitmapPicture);
                }
            }
            // Notification Manager to handle message
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Android O 이상은 채널 필요
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists keeps the user's settings for it, so this
                // can run for every message.
                notificationManager.createNotificationChannel(NotificationHelper.createAppChannel(channelId));
            }
            // Notify to view
            int nid = (int) System.currentTimeMillis();
            // The id is the current time cut down to an int, so successive messages usually get
            // separate notifications instead of replacing one another.
            notificationManager.notify(nid, builder.build());
        } else {
            String pushTitle = AppUtil.urlDecode(title);
            String pushMessage = AppUtil.urlDecode(message);
            Activity activity = ContextProvider.getInstance().getCurrentActivity();
            // The in-app display is posted to the main looper because activity UI must be changed
            // on that thread.
            new Handler(Looper.getMainLooper()).post(new PushClickData(this, activity, pushTitle, pushMessage, data, weblink));
        }
    }

    /**
     * Reads FingerPush's message id, mode and label from the pushed Bundle and reports them with
     * checkPush. Setting push_read to false here undoes the true that onMessage stored.
     */
    public static void checkPush(IntentService service, Activity activity, Bundle data) {
        String messageId = FingerPushManager.getMessageId(data);
        String mode = FingerPushManager.getPushMode(data);
        String label = FingerPushManager.getMessageLabel(data);
        if (!AppUtil.hasText(messageId)) {
            Objects.toString(data.getParcelable("pushList"));
        }
        FingerPushManager.getInstance(activity).checkPush(messageId, mode, label, new PushCheckCallback());
        //체크푸쉬날림과 동시에 받은 푸쉬 여부 업데이트

        AppPreferences.getInstance().putBoolean("push_read", false);
    }

    public final PendingIntent createPendingIntent(Bundle bundle) {
        // SINGLE_TOP reuses MainActivity when it is already on top, so it receives this intent
        // instead of a new instance starting. The whole push Bundle travels under "data" along
        // with the opened_from_push marker.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("data", bundle);
        intent.putExtra("opened_from_push", true);
        PendingIntent pendingIntent;
        // API 31 and above need an explicit mutability flag, so FLAG_IMMUTABLE is added there. The
        // time-based request code gives each notification its own PendingIntent, so one push's
        // extras do not overwrite another's.
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent = PendingIntent
                    .getActivity(this
                            , (int) System.currentTimeMillis()
                            , intent
                            , PendingIntent.FLAG_IMMUTABLE
                                    // FLAG_UPDATE_CURRENT : PendingIntent를 새로 생성하지 않고 intent의 extra만 새일로 교체
                                    | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent
                    .getActivity(this
                            , (int) System.currentTimeMillis()
                            , intent
                            // FLAG_UPDATE_CURRENT : PendingIntent를 새로 생성하지 않고 intent의 extra만 새일로 교체
                            , PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }


    /**
     * Fcm message 수신시점에 콜백.
     *
     * @param messageFcm Fcm message
     */
    @Override
    public final void onMessageReceived(RemoteMessage messageFcm) {
        // Without POST_NOTIFICATIONS every message is dropped here, including routed ones and ones
        // that would only show in the app.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Adjust's uninstall-detection messages stop here without any further handling.
        if (!messageFcm.getData().isEmpty()
                && Util.isAdjustUninstallDetectionPayload(messageFcm.getData())
        ) {
            return;
        }
        String tag = PushRouter.TAG;
        if (messageFcm.getData() == null) {
            Logger.warn(tag, getString(R.string.traffic_params_are_empty));
        } else {
            Map payload = messageFcm.getData();
            String handlerKey = getString(R.string.firebase_messaging_service_routing_handler);
            String handler = (String) payload.get(handlerKey);
            // The handler value is compared without regard to case against a resource string, so a
            // value that differs only in letter case still routes.
            if (handler != null && !handler.isEmpty() && handler.equalsIgnoreCase(getString(R.string.app_nuga_firebase))) {
                Map routedData = messageFcm.getData();
                Logger.debug(tag, getString(R.string.firebase_messaging_service_handlers, String.valueOf(routedData)));
                Intent intent = new Intent("firebase_messaging_service_routing_action");
                Bundle bundle = new Bundle();
                // Every payload entry becomes a string extra in the Bundle. Each entry is also
                // logged, but only when the logger level is at or below verbose.
                for (Map.Entry entry : (Set<Map.Entry>) routedData.entrySet()) {
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    String parameterMessage = getString(R.string.firebase_messaging_service_traffic_parameter, key, value);
                    if (Logger.level <= Log.VERBOSE) {
                        Log.v(tag, parameterMessage);
                    }
                    bundle.putString(key, value);
                }
                intent.putExtras(bundle);
                // The router's receiver is called directly on this thread rather than through a
                // broadcast, and the return keeps a routed message away from the base class.
                PushRouter.receiver.onReceive(this, intent);
                return;
            }
        }
        // Messages that were not routed fall through to FingerPush's own handling.
        super.onMessageReceived(messageFcm);
    }


}
