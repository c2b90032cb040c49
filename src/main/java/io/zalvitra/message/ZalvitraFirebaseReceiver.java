/*
 * Broadcast receiver that turns incoming push messages into system notifications and handles the
 * follow-up intents for them. For a receive or routing action it either logs a deleted-messages
 * count or builds a notification from the intent extras, covering id, channel, text, click and
 * delete PendingIntents, icons, sound, expanded style, action buttons, accent color, category,
 * visibility and badge. It then posts the notification and records delivery. The click and delete
 * PendingIntents carry the PUSH_CLICKED and PUSH_DELETED action strings that this receiver also
 * handles; those branches queue a NotificationClickTask on the SDK executor and broadcast an
 * opened or deleted event. CANCEL_NOTIFICATION and PUSH_ACTION_CLICKED cancel or dismiss
 * notifications by their "nid" extra.
 */
package io.zalvitra.message;

import compat.BigPictureStyle;
import compat.BigTextStyle;
import compat.NotificationBuilder;
import compat.NotificationSender;
import compat.NotificationStyle;

import app.push2.NotificationClickTask;
import app.push2.PushSdk;
import app.push2.PushSdkHolder;
import sdk.PushTagSource;

import notification.NotificationHelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.graphics.drawable.IconCompat;

import channels.ChannelInitializer;

import com.bumptech.glide.e_2;
import com.galvidor.casamia.R;

import settings.ColorTag;
import settings.NotificationDefaults;

import logging.Logger;

import actions.PushActionHelper;
import actions.PushActionsBuilder;

import styles.StyleHelper;
import styles.StyleRegistry;

import util.AppInfo;

public class ZalvitraFirebaseReceiver extends BroadcastReceiver {
    public static final String TAG;

    /**
     * Dispatches on the intent action alone. The image loader calls below hand back their bitmaps
     * directly, so each image is loaded before onReceive moves to the next step.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.info(TAG, context.getString(R.string.zalvitra_log_intent_received, intent.toString()));
        String action = intent.getAction();
        // The raw receive action and the Firebase routing action share one path, and delivery is
        // recorded after either inner branch, including the deleted_messages one.
        if ("com.google.android.c2dm.intent.RECEIVE".equals(action) || "firebase_messaging_service_routing_action".equals(action)) {
            NotificationSender sender = new NotificationSender(context);
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                // -1 serves only as the marker for a missing count; a real count is logged as
                // text.
                int totalDeleted = intent.getIntExtra("total_deleted", -1);
                if (totalDeleted == -1) {
                    Logger.warning(TAG, context.getString(R.string.zalvitra_log_deleted_count_missing, intent.toString()));
                } else {
                    Logger.info(TAG, context.getString(R.string.zalvitra_log_messages_deleted, String.valueOf(totalDeleted)));
                }
            } else {
                Bundle bundleExtra = intent.getExtras();
                Logger.info(TAG, context.getString(R.string.zalvitra_log_message_received, bundleExtra));
                Bundle notificationExtras = new Bundle();

                // The id decides which notification a new message replaces: the "n" extra parsed
                // as an int, or a hash of title plus body when "n" is absent, or -1 when there are
                // no extras or "n" is not a number.
                int nid;
                if (bundleExtra != null) {
                    if (!bundleExtra.containsKey("n")) {
                        // Messages with the same title and body get the same id, so each replaces
                        // the one before it; for title "Hi" and no body the id is "Hi".hashCode()
                        // = 72*31+105 = 2337, and with both missing it is 0.
                        nid = (bundleExtra.getString("title", "") + bundleExtra.getString("body", "")).hashCode();
                        Logger.debug(PushActionHelper.TAG, "Message without notification id provided in the extras bundle received. Using a hash of the message: " + nid);
                    } else {
                        try {
                            nid = Integer.parseInt(bundleExtra.getString("n"));
                            Logger.debug(PushActionHelper.TAG, "Using notification id provided in the message's extras bundle: " + nid);
                        } catch (NumberFormatException e) {
                            Logger.error(PushActionHelper.TAG, "Unable to parse notification id provided in the message's extras bundle. Using default notification id instead: " + -1, e);
                            // Every message whose "n" does not parse shares id -1, so each one
                            // replaces the previous one.
                            nid = -1;
                        }
                    }
                } else {
                    Logger.debug(PushActionHelper.TAG, "Message without extras bundle received. Using default notification id: ");
                    nid = -1;
                }

                NotificationDefaults notificationDefaults = new NotificationDefaults(context);
                // Make sure the shared style registry exists.
                if (StyleRegistry.instance == null) {
                    synchronized (StyleRegistry.class) {
                        // The second null check inside the lock stops two threads that both saw
                        // null from each creating a registry.
                        if (StyleRegistry.instance == null) {
                            StyleRegistry.instance = new StyleRegistry(0);
                        }
                    }
                }

                String channelId = null;
                // pn_cid is used only when e_2.m returns false for it; otherwise channelId stays
                // null and the default channel is chosen below.
                if (bundleExtra != null && !e_2.m(bundleExtra.getString("pn_cid", null))) {
                    channelId = bundleExtra.getString("pn_cid", null);
                }
                int sdkInt = Build.VERSION.SDK_INT;
                // Before API 26 there are no channel objects, so the id only goes to the builder,
                // and it falls back to default_notification_channel.
                if (sdkInt < 26) {
                    if (channelId == null) {
                        channelId = "default_notification_channel";
                    }
                } else {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // A requested channel that already exists is used as is; a missing or unknown
                    // id leads to rebuilding the default channel, so the message still gets a
                    // channel that exists.
                    if (channelId != null && notificationManager.getNotificationChannel(channelId) != null) {
                        Logger.debug(PushActionHelper.TAG, context.getString(R.string.zalvitra_log_channel_exists, channelId));
                    } else {
                        if (channelId != null) {
                            Logger.debug(PushActionHelper.TAG, context.getString(R.string.zalvitra_log_channel_missing, channelId));
                        }
                        // Fall back to a freshly created default channel.
                        if (NotificationHelper.getDefaultChannel(notificationManager) != null) {
                            // Deleting the old default first lets the current name, importance and
                            // description apply, because an app cannot raise the importance of a
                            // channel that already exists.
                            NotificationHelper.deleteDefaultChannel(notificationManager);
                        }

                        ChannelInitializer.initialize();
                        String channelDisplayName = notificationDefaults.getStringOrDefault(notificationDefaults.context.getString(R.string.zalvitra_key_channel_name), "General");
                        // Importance is the stored setting, default 3 (IMPORTANCE_DEFAULT), raised
                        // to at least 3; a stored 2 becomes 3 and a stored 4 stays 4.
                        int resolvedImportance = Math.max(notificationDefaults.getIntOrDefault(3, notificationDefaults.context.getString(R.string.zalvitra_key_channel_importance)), 3);
                        NotificationChannel channel = NotificationHelper.createDefaultChannel(resolvedImportance, channelDisplayName);
                        channel.setDescription(notificationDefaults.getStringOrDefault(notificationDefaults.context.getString(R.string.zalvitra_key_channel_description), ""));
                        notificationManager.createNotificationChannel(channel);
                        // In this case the notification is posted on the default channel, whatever
                        // id was requested.
                        channelId = "default_notification_channel";
                    }
                }

                NotificationBuilder builder = new NotificationBuilder(context, channelId);
                builder.setAutoCancel(true);

                if (bundleExtra != null) {
                    Logger.debug(PushActionHelper.TAG, "Setting title for notification");
                    // The title feeds both the content title and, below, the ticker, each passed
                    // through limitLength; if the extras have no title, null is what gets passed.
                    builder.contentTitle = NotificationBuilder.limitLength(bundleExtra.getString("title"));
                }

                if (bundleExtra != null) {
                    Logger.debug(PushActionHelper.TAG, "Setting content for notification");
                    builder.setContentText(bundleExtra.getString("body"));
                }

                if (bundleExtra != null) {
                    Logger.debug(PushActionHelper.TAG, "Setting ticker for notification");
                    builder.notification.tickerText = NotificationBuilder.limitLength(bundleExtra.getString("title"));
                }

                try {
                    PendingIntent contentIntent;
                    // Above API 30 a tap starts the activities directly, because API 31 and later
                    // block starting activities from a receiver that a notification tap launched
                    // and require a mutability flag. On 30 and below the tap goes through a
                    // PUSH_CLICKED broadcast to the branch further down.
                    if (Build.VERSION.SDK_INT > 30) {
                        contentIntent = PendingIntent.getActivities(context, 0, PushActionHelper.buildActivityIntents(notificationDefaults, context, bundleExtra), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        contentIntent = PushActionHelper.buildBroadcastIntent(context, "io.zalvitra.action.PUSH_CLICKED", bundleExtra);
                    }

                    builder.contentIntent = contentIntent;
                } catch (Exception e) {
                    // If building the intent fails, the failure is logged and the notification is
                    // still posted, only without a content intent.
                    Logger.error(PushActionHelper.TAG, context.getString(R.string.zalvitra_log_content_intent_failed), e);
                }

                Logger.debug(PushActionHelper.TAG, context.getString(R.string.zalvitra_log_content_intent_set));

                try {
                    // The delete intent is always a broadcast, on every API level, and reaches the
                    // PUSH_DELETED branch.
                    PendingIntent deleteIntent = PushActionHelper.buildBroadcastIntent(context, "io.zalvitra.action.PUSH_DELETED", bundleExtra);
                    builder.notification.deleteIntent = deleteIntent;
                } catch (Exception e) {
                    Logger.error(PushActionHelper.TAG, context.getString(R.string.zalvitra_log_delete_intent_failed), e);
                }

                int smallIcon = notificationDefaults.getIconResId(2);
                // A result of 0 from getIconResId(2) falls back first to a value cached under the
                // small-icon key and then to the app's own icon from ApplicationInfo.
                if (smallIcon == 0) {
                    Logger.debug(PushActionHelper.TAG, "Small notification icon resource was not found. Will use the app icon when displaying notifications.");
                    String iconKey = notificationDefaults.context.getString(R.string.zalvitra_key_small_icon);
                    if (notificationDefaults.cache.containsKey(iconKey)) {
                        smallIcon = (Integer) notificationDefaults.cache.get(iconKey);
                    } else {
                        String packageName = notificationDefaults.context.getPackageName();
                        try {
                            smallIcon = notificationDefaults.context.getPackageManager().getApplicationInfo(packageName, 0).icon;
                        } catch (PackageManager.NameNotFoundException e) {
                            Logger.warning(NotificationDefaults.TAG, notificationDefaults.context.getString(R.string.zalvitra_log_app_icon_not_found, packageName));
                            // An unknown package leaves 0 as the icon.
                            smallIcon = 0;
                        }
                        // Even 0 is cached, so a failed lookup is not repeated for later reads
                        // through this cache.
                        notificationDefaults.cache.put(iconKey, smallIcon);
                    }
                } else {
                    Logger.debug(PushActionHelper.TAG, "Setting small icon for notification via resource id");
                }
                builder.notification.icon = smallIcon;

                // Each break leaves the whole block, so the closing log runs only when no large
                // icon was set or when loading threw.
                largeIcon:
                {
                    try {
                        // An l_icon URL takes precedence over the resource icon; whatever bitmap
                        // the loader returns, null included, goes straight to setLargeIcon.
                        if (bundleExtra != null && bundleExtra.containsKey("l_icon")) {
                            Logger.debug(PushActionHelper.TAG, context.getString(R.string.zalvitra_log_large_icon_extra));
                            String largeIconUrl = bundleExtra.getString("l_icon");
                            builder.setLargeIcon(PushSdkHolder.instance.imageLoader().loadBitmap(largeIconUrl));
                            break largeIcon;
                        }
                        String helperTag = PushActionHelper.TAG;
                        Logger.debug(helperTag, context.getString(R.string.zalvitra_log_large_icon_resource));
                        // Reached only without l_icon; a resource id of 0 means no large icon is
                        // set.
                        int largeIconRes = notificationDefaults.getIconResId(1);
                        if (largeIconRes != 0) {
                            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconRes));
                            break largeIcon;
                        }
                        Logger.debug(helperTag, context.getString(R.string.zalvitra_log_large_icon_none));
                    } catch (Exception e) {
                        Logger.error(PushActionHelper.TAG, context.getString(R.string.zalvitra_log_large_icon_failed), e);
                    }
                    Logger.debug(PushActionHelper.TAG, context.getString(R.string.zalvitra_log_large_icon_done));
                }

                // "s" equal to "d" selects the system default sound; any other value is parsed as
                // a sound URI, and a key mapped to null sets no sound.
                if (bundleExtra != null && bundleExtra.containsKey("s")) {
                    String soundKey = bundleExtra.getString("s");
                    if (soundKey != null) {
                        if (soundKey.equals("d")) {
                            Logger.debug(PushActionHelper.TAG, "Setting default sound for notification.");
                            // This assigns rather than ORs, so the defaults field is left with
                            // only DEFAULT_SOUND.
                            builder.notification.defaults = Notification.DEFAULT_SOUND;
                        } else {
                            Logger.debug(PushActionHelper.TAG, "Setting sound for notification via uri.");
                            Uri soundUri = Uri.parse(soundKey);
                            builder.setSound(soundUri);
                        }
                    }
                } else {
                    Logger.debug(PushActionHelper.TAG, "Sound key not present in notification extras. Not setting sound for notification.");
                }

                if (bundleExtra != null && bundleExtra.containsKey("sub_txt")) {
                    String subText = bundleExtra.getString("sub_txt");
                    if (subText != null) {
                        Logger.debug(PushActionHelper.TAG, "Setting summary text for notification");
                        // The subtext is shown only when "sub_txt" maps to a non-null string, and
                        // it is passed through limitLength.
                        builder.subText = NotificationBuilder.limitLength(subText);
                    }
                } else {
                    Logger.debug(PushActionHelper.TAG, "Summary text not present in notification extras. Not setting summary text for notification.");
                }

                // An expanded style needs both b_title and b_body. img_url gives a big-picture
                // style with the picture; b_l_icon alone gives one with only the large icon; any
                // failure leaves style null and falls back to big text.
                if (bundleExtra != null && bundleExtra.containsKey("b_title") && bundleExtra.containsKey("b_body")) {
                    Logger.debug(PushActionHelper.TAG, context.getString(R.string.zalvitra_log_expanded_style));
                    NotificationStyle style;
                    BigPictureStyle bigPictureStyle;
                    if (bundleExtra.containsKey("img_url")) {
                        String styleTag = StyleHelper.TAG;
                        Logger.debug(styleTag, context.getString(R.string.zalvitra_log_picture_style));
                        if (bundleExtra.containsKey("img_url")) {
                            String imageUrl = bundleExtra.getString("img_url");
                            // When e_2.m returns true for img_url, no picture style is built.
                            if (!e_2.m(imageUrl)) {
                                Bitmap bitmap = PushSdkHolder.instance.imageLoader().loadBitmap(imageUrl);
                                // A download that returns null leads to the big-text fallback
                                // instead of a style without a picture.
                                if (bitmap == null) {
                                    Logger.debug(styleTag, context.getString(R.string.zalvitra_log_picture_download_failed, imageUrl));
                                    style = null;
                                } else {
                                    try {
                                        // Wide images are scaled to 192dp high and twice that wide, capped at the screen width.
                                        if (bitmap.getWidth() > bitmap.getHeight()) {
                                            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                                            DisplayMetrics metrics = new DisplayMetrics();
                                            wm.getDefaultDisplay().getMetrics(metrics);
                                            // Scaling converts 192dp to pixels with
                                            // densityDpi/160; at 480 dpi the height is 480*192/160
                                            // = 576 and the width 1152, which is cut to 1080 on a
                                            // 1080-pixel-wide screen. Images that are not wider
                                            // than tall are never scaled, and wide ones do not
                                            // keep their aspect ratio.
                                            int height = Math.abs(metrics.densityDpi * 192 / 160);
                                            int width = height * 2;
                                            if (width > metrics.widthPixels) {
                                                width = metrics.widthPixels;
                                            }

                                            try {
                                                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                                            } catch (Exception e) {
                                                // If scaling throws, the unscaled bitmap stays in
                                                // place and is still used.
                                                Logger.warning(StyleHelper.TAG, context.getString(R.string.zalvitra_log_picture_scale_failed, e.toString()));
                                            }
                                        }

                                        if (bitmap != null) {
                                            bigPictureStyle = new BigPictureStyle();
                                            style = bigPictureStyle;
                                            IconCompat pictureIcon = IconCompat.createWithBitmap(bitmap);
                                            bigPictureStyle.picture = pictureIcon;
                                            // With both keys present, b_l_icon sets the expanded
                                            // large icon next to the picture; without it,
                                            // setBigLargeIcon gets null.
                                            if (bundleExtra.containsKey("b_l_icon")) {
                                                bigPictureStyle.setBigLargeIcon(PushSdkHolder.instance.imageLoader().loadBitmap(bundleExtra.getString("b_l_icon")));
                                            } else {
                                                bigPictureStyle.setBigLargeIcon(null);
                                            }

                                            StyleHelper.applyExtras(bigPictureStyle, bundleExtra);
                                        } else {
                                            Logger.info(StyleHelper.TAG, context.getString(R.string.zalvitra_log_picture_not_loaded));
                                            style = null;
                                        }
                                    } catch (Exception e) {
                                        Logger.warning(StyleHelper.TAG, context.getString(R.string.zalvitra_log_picture_style_failed, e.toString()));
                                        style = null;
                                    }
                                }
                            } else {
                                style = null;
                            }
                        } else {
                            style = null;
                        }
                    } else if (bundleExtra.containsKey("b_l_icon") && !bundleExtra.containsKey("img_url")) {
                        String styleTag = StyleHelper.TAG;
                        Logger.debug(styleTag, context.getString(R.string.zalvitra_log_picture_style));
                        if (bundleExtra.containsKey("b_l_icon")) {
                            String largeIconUrl = bundleExtra.getString("b_l_icon");
                            if (!e_2.m(largeIconUrl)) {
                                Bitmap bitmap = PushSdkHolder.instance.imageLoader().loadBitmap(largeIconUrl);
                                if (bitmap == null) {
                                    Logger.debug(styleTag, context.getString(R.string.zalvitra_log_large_icon_download_failed, largeIconUrl));
                                    style = null;
                                } else {
                                    try {
                                        // Same wide-image rule as the picture branch: 192dp high,
                                        // twice that wide, no wider than the screen.
                                        if (bitmap.getWidth() > bitmap.getHeight()) {
                                            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                                            DisplayMetrics metrics = new DisplayMetrics();
                                            wm.getDefaultDisplay().getMetrics(metrics);
                                            int height = Math.abs(metrics.densityDpi * 192 / 160);
                                            int width = height * 2;
                                            if (width > metrics.widthPixels) {
                                                width = metrics.widthPixels;
                                            }

                                            try {
                                                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                                            } catch (Exception e) {
                                                Logger.warning(StyleHelper.TAG, context.getString(R.string.zalvitra_log_large_icon_scale_failed, e.toString()));
                                            }
                                        }

                                        if (bitmap != null) {
                                            bigPictureStyle = new BigPictureStyle();
                                            style = bigPictureStyle;
                                            bigPictureStyle.setBigLargeIcon(bitmap);
                                            StyleHelper.applyExtras(bigPictureStyle, bundleExtra);
                                        } else {
                                            Logger.info(StyleHelper.TAG, context.getString(R.string.zalvitra_log_large_icon_not_loaded));
                                            style = null;
                                        }
                                    } catch (Exception e) {
                                        Logger.warning(StyleHelper.TAG, context.getString(R.string.zalvitra_log_large_icon_style_failed, e.toString()));
                                        style = null;
                                    }
                                }
                            } else {
                                style = null;
                            }
                        } else {
                            style = null;
                        }
                    } else {
                        style = null;
                    }

                    // Reached when neither image key is present or when any image step failed.
                    // b_title and b_body are known to be present, and the null checks only cover
                    // keys that map to null.
                    if (style == null) {
                        Logger.debug(StyleHelper.TAG, context.getString(R.string.zalvitra_log_big_text_style));
                        BigTextStyle bigTextStyle = new BigTextStyle();
                        style = bigTextStyle;
                        String bigText;
                        if (bundleExtra.containsKey("b_body")) {
                            bigText = bundleExtra.getString("b_body");
                        } else {
                            bigText = null;
                        }

                        String bigTitle;
                        if (bundleExtra.containsKey("b_title")) {
                            bigTitle = bundleExtra.getString("b_title");
                        } else {
                            bigTitle = null;
                        }

                        if (bigText != null) {
                            bigTextStyle.bigText = NotificationBuilder.limitLength(bigText);
                        }

                        if (bigTitle != null) {
                            // The title is set through the base style field, so it is on the
                            // object passed to setStyle.
                            style.bigContentTitle = NotificationBuilder.limitLength(bigTitle);
                        }
                    }

                    builder.setStyle(style);
                }

                try {
                    if (bundleExtra == null) {
                        Logger.verbose(PushActionsBuilder.TAG, context.getString(R.string.zalvitra_log_no_actions));
                    } else {
                        // Action buttons are added for indices 0, 1, 2 and so on, and the first
                        // index for which e_2.m returns true for pa_type_tp ends the loop. An
                        // exception while adding stops the remaining buttons, but the notification
                        // is still posted.
                        for (int actionIndex = 0; !e_2.m(PushActionsBuilder.getActionValue(actionIndex, bundleExtra, "pa_type_tp")); ++actionIndex) {
                            PushActionsBuilder.addAction(context, builder, bundleExtra, actionIndex);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(PushActionsBuilder.TAG, context.getString(R.string.zalvitra_log_actions_failed), e);
                }

                // "ac_color" overrides the configured accent; one that is not a color is logged and
                // leaves the builder's color unset. Otherwise the lookup order is: cache, stored
                // preference, app color resource named by the key, and finally getIntOrDefault
                // with 0.
                if (bundleExtra != null && bundleExtra.containsKey("ac_color")) {
                    Logger.debug(PushActionHelper.TAG, "Using accent color for notification from extras bundle");
                    try {
                        // For example, "#FF0000" parses to 0xFFFF0000 with full alpha added.
                        builder.color = Color.parseColor(bundleExtra.getString("ac_color"));
                    } catch (Exception e) {
                        Logger.error(PushActionHelper.TAG, "Failed to parse accent color from notificationExtras", e);
                    }
                } else {
                    Logger.debug(PushActionHelper.TAG, "Using default accent color for notification");
                    String colorKey = notificationDefaults.context.getString(R.string.zalvitra_key_accent_color);
                    Integer color;
                    if (notificationDefaults.cache.containsKey(colorKey)) {
                        color = (Integer) notificationDefaults.cache.get(colorKey);
                    } else if (notificationDefaults.config.preferences.contains(colorKey)) {
                        // A color from preferences is put in the cache, so later lookups skip the
                        // preference store.
                        color = notificationDefaults.config.preferences.getInt(colorKey, 0);
                        notificationDefaults.cache.put(colorKey, color);
                        Logger.debug(ColorTag.TAG, notificationDefaults.appContext.getString(R.string.zalvitra_log_color_from_settings, colorKey, String.valueOf(color)));
                    } else {
                        // Look the color up as a resource of the app.
                        if (colorKey != null) {
                            try {
                                // getIdentifier returns 0 when no color resource has that name in
                                // the app's package.
                                int identifier = notificationDefaults.appContext.getResources()
                                        .getIdentifier(colorKey, notificationDefaults.appContext.getString(R.string.zalvitra_resource_type_color), AppInfo.getPackageName(notificationDefaults.appContext));
                                if (identifier != 0) {
                                    color = notificationDefaults.appContext.getResources().getColor(identifier);
                                } else {
                                    Logger.debug(ColorTag.TAG, notificationDefaults.appContext.getString(R.string.zalvitra_log_color_not_found, colorKey));
                                    color = null;
                                }
                            } catch (Exception e) {
                                Logger.warning(ColorTag.TAG, notificationDefaults.appContext.getString(R.string.zalvitra_log_color_failed, colorKey, e.toString()));
                                color = null;
                            }
                        } else {
                            color = null;
                        }
                        // Only a color that was found is cached, so a failed resource lookup runs
                        // again on the next message.
                        if (color != null) {
                            notificationDefaults.cache.put(colorKey, color);
                            Logger.debug(ColorTag.TAG, notificationDefaults.appContext.getString(R.string.zalvitra_log_color_from_resources, colorKey, String.valueOf(color)));
                        }
                    }
                    int colorValue;
                    if (color != null) {
                        Logger.debug(NotificationDefaults.TAG, notificationDefaults.context.getString(R.string.zalvitra_log_accent_color_applied));
                        colorValue = color;
                    } else {
                        colorValue = notificationDefaults.getIntOrDefault(0, notificationDefaults.context.getString(R.string.zalvitra_key_accent_color));
                    }
                    builder.color = colorValue;
                }

                if (bundleExtra != null && bundleExtra.containsKey("p_ct")) {
                    Logger.debug(PushActionHelper.TAG, "Setting category for notification");
                    // The category string is passed through unchecked.
                    builder.category = bundleExtra.getString("p_ct");
                } else {
                    Logger.debug(PushActionHelper.TAG, "Category not present in notification extras. Not setting category for notification.");
                }

                if (bundleExtra != null && bundleExtra.containsKey("p_vs")) {
                    try {
                        int visibility = Integer.parseInt(bundleExtra.getString("p_vs"));
                        // Only -1, 0 and 1 are accepted (VISIBILITY_SECRET, PRIVATE and PUBLIC); a
                        // value such as "2" is logged and leaves visibility unset, and text that
                        // is not a number is caught below.
                        if (visibility != -1 && visibility != 0 && visibility != 1) {
                            Logger.warning(PushActionHelper.TAG, "Received invalid notification visibility " + visibility);
                        } else {
                            Logger.debug(PushActionHelper.TAG, "Setting visibility for notification");
                            builder.visibility = visibility;
                        }
                    } catch (Exception e) {
                        Logger.error(PushActionHelper.TAG, "Failed to parse visibility from notificationExtras", e);
                    }
                }

                // The badge number is set only from API 26; a pn_bc value that is not an int is
                // logged, and the notification is still posted.
                if (Build.VERSION.SDK_INT >= 26 && bundleExtra != null) {
                    String badgeCount = bundleExtra.getString("pn_bc", null);
                    if (!e_2.m(badgeCount)) {
                        try {
                            builder.setNumber(Integer.parseInt(badgeCount));
                        } catch (NumberFormatException ex) {
                            Logger.error(PushActionHelper.TAG, "Caught exception while setting number on notification.", ex);
                        }
                    }
                }

                // The CANCEL_NOTIFICATION branch cancels with NotificationSender.TAG as the tag
                // and this nid, so a cancel can only find this notification if both match how
                // sender posts it.
                sender.notify(nid, builder.build());
            }

            try {
                // Delivery is recorded after the notification has been posted or the deletion
                // logged; a failure here is only logged.
                PushActionHelper.recordDelivery(context, intent.getExtras());
            } catch (Exception e) {
                Logger.error(PushActionHelper.TAG, context.getString(R.string.zalvitra_log_delivery_failed), e);
            }
        } else if ("io.zalvitra.action.CANCEL_NOTIFICATION".equals(action)) {
            try {
                // Without "nid" nothing is cancelled.
                if (intent.hasExtra("nid")) {
                    int notificationId = intent.getIntExtra("nid", -1);
                    Logger.debug(PushActionHelper.TAG, context.getString(R.string.zalvitra_log_cancel_notification, String.valueOf(notificationId)));
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NotificationSender.TAG, notificationId);
                }
            } catch (Exception e) {
                Logger.error(PushActionHelper.TAG, context.getString(R.string.zalvitra_log_cancel_failed), e);
            }
        } else if ("io.zalvitra.action.PUSH_ACTION_CLICKED".equals(action)) {
            try {
                String type = intent.getStringExtra("push_action_type");
                if (e_2.m(type)) {
                    Logger.verbose(PushActionsBuilder.TAG, context.getString(R.string.zalvitra_log_action_type_missing));
                } else {
                    int notificationId = intent.getIntExtra("nid", -1);
                    String cId = intent.getStringExtra("cid");
                    String actionId = intent.getStringExtra("push_action_id");
                    Logger.debug(PushSdk.TAG, "call method logPushNotificationActionClicked");
                    // For "pa_uri" and "pa_open" the notification is dismissed, and
                    // CLOSE_SYSTEM_DIALOGS is broadcast to collapse the notification shade before
                    // the opened event goes out.
                    if (type.equals("pa_uri") || type.equals("pa_open")) {
                        PushActionHelper.dismissNotification(context, notificationId);
                        context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
                        // The extras are edited on the intent before getExtras() is read for the
                        // broadcast, so the order matters. "pa_open", or "pa_uri" without a URI,
                        // removes deep_link, so the opened event carries no deep link.
                        if (type.equals("pa_uri") && intent.getExtras().containsKey("push_action_uri")) {
                            String uri = intent.getStringExtra("push_action_uri");
                            intent.putExtra("deep_link", uri);
                            if (intent.getExtras().containsKey("push_action_use_webview")) {
                                String usingWebView = intent.getStringExtra("push_action_use_webview");
                                intent.putExtra("push_use_webview", usingWebView);
                            }
                        } else {
                            intent.removeExtra("deep_link");
                        }

                        Logger.debug(PushActionHelper.TAG, context.getString(R.string.zalvitra_log_push_opened));
                        PushActionHelper.sendPushBroadcast(context, ".intent.PUSH_NOTIFICATION_OPENED", intent.getExtras());
                    } else if (type.equals("pa_none")) {
                        // "pa_none" only dismisses the notification, and no opened event is sent.
                        PushActionHelper.dismissNotification(context, notificationId);
                    } else {
                        // Unknown types are logged, and the notification is left in place.
                        Logger.verbose(PushActionsBuilder.TAG, context.getString(R.string.zalvitra_log_action_type_unknown));
                    }
                }
            } catch (Exception e) {
                Logger.error(PushActionsBuilder.TAG, context.getString(R.string.zalvitra_log_action_failed), e);
            }
        } else if ("io.zalvitra.action.PUSH_CLICKED".equals(action)) {
            String helperTag = PushActionHelper.TAG;

            try {
                PushSdk pushSdk = PushSdkHolder.instance;
                // The task gets argument 0 here and 1 in the PUSH_DELETED branch. It runs on the
                // SDK executor, so onReceive does not wait for it.
                NotificationClickTask task = new NotificationClickTask(pushSdk, intent, 0);
                pushSdk.executor.execute(task);
                Logger.debug(helperTag, context.getString(R.string.zalvitra_log_push_opened));
                PushActionHelper.sendPushBroadcast(context, ".intent.PUSH_NOTIFICATION_OPENED", intent.getExtras());
                NotificationDefaults notificationDefaults = new NotificationDefaults(context);
                // handleClick runs when the handle-click setting is on or open-in-app is set;
                // otherwise handling ends after the opened broadcast. If submitting the task
                // throws, the broadcast and handleClick are skipped.
                if (notificationDefaults.isEnabled(notificationDefaults.context.getString(R.string.zalvitra_key_handle_click)) || notificationDefaults.isOpenInApp()) {
                    PushActionHelper.handleClick(context, intent, notificationDefaults.isOpenInApp());
                    return;
                }
            } catch (Exception e) {
                Logger.error(helperTag, context.getString(R.string.zalvitra_log_push_clicked_failed), e);
            }
        } else if ("io.zalvitra.action.PUSH_DELETED".equals(action)) {
            try {
                Logger.debug(PushActionHelper.TAG, context.getString(R.string.zalvitra_log_push_deleted));
                PushSdk pushSdk = PushSdkHolder.instance;
                // Like the click branch, but with argument 1 and a deleted broadcast; a failure in
                // either call is logged.
                NotificationClickTask task = new NotificationClickTask(pushSdk, intent, 1);
                pushSdk.executor.execute(task);
                PushActionHelper.sendPushBroadcast(context, ".intent.PUSH_NOTIFICATION_DELETED", intent.getExtras());
            } catch (Exception e) {
                Logger.error(PushActionHelper.TAG, context.getString(R.string.zalvitra_log_push_deleted_failed), e);
            }
        } else {
            // Any other action is logged only.
            Logger.verbose(TAG, context.getString(R.string.zalvitra_log_unknown_action));
        }
    }

    static {
        // TAG is assigned here because it comes from a call to Logger.tagOf, and it is used for
        // the receipt and unknown-action logs.
        TAG = Logger.tagOf(PushTagSource.class);
    }
}
