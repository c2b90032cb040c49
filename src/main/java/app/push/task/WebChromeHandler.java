/*
 * Handles browser-level events for the app's WebView: it shows pages' file choosers with a camera
 * option after a permission request, decodes and orients picked images, shows fullscreen video,
 * hosts pages' popup windows in a second WebView, and answers geolocation prompts and JavaScript
 * dialogs. onShowFileChooser sets acceptsVideo, which openFileChooser later reads to choose
 * between video and photo capture. onShowCustomView and onHideCustomView share the customView,
 * customViewContainer and customViewCallback fields as a pair of calls. onCreateWindow and
 * onCloseWindow share popupContainer and popupWebView. The activity, context and webView fields
 * are dereferenced without null checks, so the owner must set them before any callback arrives.
 */
package app.push.task;

import app.action.ResultAction;
import app.delegate.DelegateClickListener;
import app.handler.ActivityAction;
import permission.PermissionRequest;
import app.text.StringHelper;
import util.AppConstants;
import common.ContextProvider;

import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.adjust.sdk.webbridge.AdjustBridge;
import com.galvidor.casamia.R;
import com.galvidor.casamia.core.webview.FBWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;

import app.push.BaseWebActivity;

public final class WebChromeHandler extends WebChromeClient {
    public Activity activity;
    public Context context;
    /**
     * Non-null only while a fullscreen view is showing; onShowCustomView uses this to reject a
     * second request.
     */
    public View customView;
    public CustomViewCallback customViewCallback;
    public FullscreenContainer customViewContainer;
    /**
     * Not assigned anywhere in this class.
     */
    public ValueCallback filePathCallback;
    public FBWebView webView;
    /**
     * Reset to null only when onCloseWindow leaves the root layout with two children, so with
     * nested popups it keeps pointing at the newest one.
     */
    public WebView popupWebView;
    public BaseWebActivity activityHost;
    public RelativeLayout popupContainer;
    public RelativeLayout popupOverlay;
    public boolean acceptsVideo;
    /**
     * On API 24+ this is a plain absolute path; on older releases it is prefixed with file: to
     * match the Uri.fromFile form.
     */
    public String cameraImagePath;
    /**
     * Both -1 values are MATCH_PARENT, so a view added with these params fills its parent. One
     * shared instance serves both the container and the decor view.
     */
    public static final FrameLayout.LayoutParams FULLSCREEN_PARAMS = new FrameLayout.LayoutParams(-1, -1);

    /**
     * Builds a chooser whose main intent picks an image from the gallery, with a camera capture
     * intent offered as an extra entry when one can be built. The result reaches the WebView's
     * activity through onActivityResult with request code 2.
     */
    public static void openFileChooser(WebChromeHandler webChromeHandler) {
        Intent intentCamera;

        if (webChromeHandler.acceptsVideo) {
            intentCamera = new Intent("android.media.action.VIDEO_CAPTURE");
            // Quality is only set when some app can handle video capture, but the intent is
            // offered either way.
            if (intentCamera.resolveActivity(webChromeHandler.webView.getContext().getPackageManager()) != null) {
                intentCamera.putExtra("android.intent.extra.videoQuality", 1);
            }
        } else {
            intentCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            if (intentCamera.resolveActivity(webChromeHandler.webView.getContext().getPackageManager()) != null) {
                File imageFile = null;
                try {
                    // Gives a prefix such as JPEG_ plus the timestamp and an underscore;
                    // createTempFile then adds a random part and the .jpg suffix, so two photos
                    // taken in the same second still get different files.
                    String imageFileName = StringHelper.join("JPEG_", new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()), "_");
                    imageFile = File.createTempFile(imageFileName, ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
                    intentCamera.putExtra("PhotoPath", webChromeHandler.cameraImagePath);
                } catch (IOException e) {
                    if (AppConstants.LOG_LEVEL <= 4) {
                        e.toString();
                    }
                }
                if (imageFile != null) {
                    // From API 24 a file URI handed to another app is rejected, so the camera gets
                    // a FileProvider content URI whose authority has to match the provider
                    // declared in the manifest.
                    if (Build.VERSION.SDK_INT >= 24) {
                        Uri imageUri = FileProvider.getUriForFile(webChromeHandler.context, "com.galvidor.casamia.fileprovider", imageFile);
                        webChromeHandler.cameraImagePath = imageFile.getAbsolutePath();
                        intentCamera.putExtra("output", imageUri);
                    } else {
                        webChromeHandler.cameraImagePath = "file:" + imageFile.getAbsolutePath();
                        Uri uriFromFile = Uri.fromFile(imageFile);
                        intentCamera.putExtra("output", uriFromFile);
                    }
                } else {
                    // No file for the photo to go to: no camera is offered.
                    intentCamera = null;
                }
            }
        }
        Intent pickIntent = new Intent("android.intent.action.PICK");
        pickIntent.setType("image/*");
        pickIntent.setType("vnd.android.cursor.dir/image");
        // With no camera intent the array is empty, and the chooser shows only the gallery picker.
        Intent[] initialIntents = intentCamera != null ? new Intent[]{intentCamera} : new Intent[0];
        Intent chooserIntent = new Intent("android.intent.action.CHOOSER");
        chooserIntent.putExtra("android.intent.extra.INTENT", pickIntent);
        chooserIntent.putExtra("android.intent.extra.TITLE", "Image Chooser");
        chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", initialIntents);
        ((Activity) webChromeHandler.webView.getContext()).startActivityForResult(chooserIntent, 2);
        Objects.toString(webChromeHandler.webView.getContext());
        chooserIntent.toString();
    }

    /**
     * Maps the EXIF orientation tag to a clockwise angle: 6 gives 90, 3 gives 180, 8 gives 270.
     * Every other value, including the mirrored ones and a missing tag (read as 1), gives 0, and
     * so does any IOException.
     */
    public static int getImageRotation(Context context, Uri uri, boolean useFilePath) {
        InputStream inputStream = null;
        try {
            ExifInterface exifInterface;
            // Below API 29 with useFilePath, EXIF is read straight from the URI's path; otherwise
            // it is read from a content-resolver stream, which also works for content URIs.
            if (Build.VERSION.SDK_INT < 29 && useFilePath) {
                exifInterface = new ExifInterface(uri.getPath());
            } else {
                inputStream = context.getContentResolver().openInputStream(uri);
                exifInterface = CompatUtils.openExifInterface(inputStream);
                inputStream.close();
            }
            int attributeInt = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            if (attributeInt == 6) {
                return 90;
            }
            if (attributeInt == 3) {
                return 180;
            }
            if (attributeInt == 8) {
                return 270;
            }
            return 0;
        } catch (IOException e) {
            if (AppConstants.LOG_LEVEL <= 4) {
                e.toString();
            }
            return 0;
        } finally {
            // The stream may already be closed; closing it again is harmless.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    if (AppConstants.LOG_LEVEL <= 4) {
                        e.toString();
                    }
                }
            }
        }
    }

    /**
     * Stores the bitmap in the shared image collection through MediaStore.insertImage, with a
     * title of IMG plus the current time's toString, and returns the URI of the new entry. The
     * JPEG written to the byte stream is not used by the insert.
     */
    public static Uri insertBitmapAsUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "IMG" + Calendar.getInstance().getTime(), (String) null));
    }

    /**
     * Asks the resolver for the _data column to turn a content URI into a file path. If the cursor
     * is null or empty, the URI's own path part is returned instead. The cursor is closed on every
     * path, including when an exception is rethrown.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        String[] projection = {"_data"};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String string = cursor.getString(cursor.getColumnIndex(projection[0]));
                cursor.close();
                return string;
            }
            String path = uri.getPath();
            if (cursor != null) {
                cursor.close();
            }
            return path;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Decodes the image, then corrects it using the EXIF tag read from the file path. Returns null
     * if that EXIF read fails, even though decoding succeeded. Tag values 0 and 1 return the
     * bitmap unchanged, 2 mirrors it horizontally, and 4 flips it vertically. Every other value
     * rotates by the caller's degrees around the centre, so EXIF value 3 and degrees 180 give an
     * upside-down turn.
     */
    public final Bitmap decodeRotatedBitmap(int degrees, String uri) {
        ExifInterface exifInterface;
        Bitmap bitmap = decodeBitmap(uri);
        try {
            exifInterface = new ExifInterface(getRealPathFromUri(this.webView.getContext(), Uri.parse(uri)));
        } catch (IOException e) {
            if (AppConstants.LOG_LEVEL <= 4) {
                e.toString();
            }
            return null;
        }
        int attributeInt = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        if (attributeInt == 0 || attributeInt == 1) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        if (attributeInt == 2) {
            // Scaling x by -1 puts content at negative x, and translating by the width brings it
            // back. For a width of 100, x=0 maps to 100 and x=100 maps to 0.
            matrix.setScale(-1.0f, 1.0f);
            matrix.postTranslate(bitmap.getWidth(), 0.0f);
        } else if (attributeInt == 4) {
            matrix.setScale(1.0f, -1.0f);
            matrix.postTranslate(0.0f, bitmap.getHeight());
        } else {
            matrix.setRotate(degrees, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
        // createBitmap maps the source through the matrix and sizes the result to the transformed
        // bounds, so a 90-degree turn of a 400x300 image yields 300x400. Passing true asks for
        // filtering while transforming.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes the image and passes it through createBitmap with an identity matrix. If that
     * returns the source object itself, the source is kept; otherwise the source is recycled and
     * the copy is returned. On OutOfMemoryError, whatever was decoded before the failure is
     * returned, which may be null.
     */
    public final Bitmap decodeBitmapSafe(String uri) {
        Bitmap bitmap = null;
        try {
            Matrix matrix = new Matrix();
            bitmap = decodeBitmap(uri);
            Bitmap copy = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (bitmap.equals(copy)) {
                return bitmap;
            }
            bitmap.recycle();
            return copy;
        } catch (OutOfMemoryError e) {
            if (AppConstants.LOG_LEVEL <= 4) {
                e.toString();
            }
            return bitmap;
        }
    }

    /**
     * On API 29+ the image is decoded with ImageDecoder through the content resolver. If that
     * throws IOException, and on all older releases, the URI is resolved to a file path and
     * decoded with BitmapFactory, which returns null for an unreadable file.
     */
    public final Bitmap decodeBitmap(String uri) {
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                ImageDecoder.Source source = ImageDecoder.createSource(this.webView.getContext().getContentResolver(), Uri.parse(uri));
                if (AppConstants.LOG_LEVEL <= 4) {
                    source.toString();
                }
                return ImageDecoder.decodeBitmap(source);
            } catch (IOException e) {
                if (AppConstants.LOG_LEVEL <= 4) {
                    e.toString();
                }
            }
        }
        return BitmapFactory.decodeFile(getRealPathFromUri(this.webView.getContext(), Uri.parse(uri)));
    }

    /**
     * Returns a fresh 10x10 ARGB bitmap, whose pixels start fully transparent, for WebView to show
     * as the poster of a video that has not started.
     */
    @Override // android.webkit.WebChromeClient
    public final Bitmap getDefaultVideoPoster() {
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    }

    /**
     * The enabled branch dereferences customView without a check, so onShowCustomView must store
     * the view before calling this. -1025 is the bitwise complement of 1024, so disabling clears
     * exactly the window flag bit that enabling set. The changed attributes only take effect
     * through setAttributes.
     */
    public final void setFullscreen(boolean enabled) {
        Window window = this.activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (enabled) {
            attributes.flags |= 1024;
            this.customView.setSystemUiVisibility(4102);
        } else {
            attributes.flags &= -1025;
            View view = this.customView;
            if (view != null) {
                view.setSystemUiVisibility(0);
            }
        }
        window.setAttributes(attributes);
    }

    /**
     * Removes the newest child of the root layout, which is the popup that onCreateWindow added
     * last. Popup references are dropped only when two children remain. For example, one popup
     * takes the count from 3 to 2 and clears them, while closing the newer of two popups goes from
     * 4 to 3 and keeps them. The Adjust bridge is unregistered on every close.
     */
    @Override // android.webkit.WebChromeClient
    public final void onCloseWindow(WebView webView) {
        if (webView != null && this.popupContainer != null) {
            ViewGroup rootLayout = ((BaseWebActivity) this.context).getRootLayout();
            rootLayout.removeViewAt(rootLayout.getChildCount() - 1);
            if (rootLayout.getChildCount() == 2) {
                this.popupContainer = null;
                this.popupWebView.setWebViewClient(null);
                this.popupWebView = null;
            }
            AdjustBridge.unregister();
        }
        super.onCloseWindow(webView);
    }

    /**
     * Gives a page's new window a freshly inflated popup WebView placed on top of the root layout.
     * Settings and the user agent are copied from the main WebView so the page sees the same
     * browser. This handler is set as the popup's chrome client, so nested popups, dialogs and
     * file choosers from the popup come back here. Each call overwrites the popup fields, while
     * earlier popup views stay in the layout.
     */
    @Override // android.webkit.WebChromeClient
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message message) {
        if (AppConstants.LOG_LEVEL <= 2) {
            view.getUrl();
        }
        Context context = this.context;
        View popupView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.p_popup_web, null, false);
        this.popupContainer = popupView.findViewById(R.id.popupRoot);
        this.popupWebView = popupView.findViewById(R.id.popupWebView);
        this.popupWebView.getSettings().setJavaScriptEnabled(true);
        this.popupWebView.getSettings().setUseWideViewPort(true);
        this.popupWebView.getSettings().setSupportMultipleWindows(true);
        this.popupWebView.getSettings().setLoadWithOverviewMode(true);
        this.popupWebView.getSettings().setUserAgentString(this.webView.getSettings().getUserAgentString());
        this.popupWebView.getSettings().setDomStorageEnabled(true);
        JsBridge bridge = new JsBridge(this);
        // The same bridge object is shared by the page's JavaScript interface and the
        // PaymentWebViewClient below.
        this.popupWebView.addJavascriptInterface(bridge, "JavascriptInterface");
        this.popupWebView.getSettings().setTextZoom(100);
        ImageView imageView = popupView.findViewById(R.id.popup_loading);
        this.popupOverlay = popupView.findViewById(R.id.popup_overlay);
        AdjustBridge.setWebView(this.popupWebView);
        this.popupWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(this.popupWebView, true);
        this.popupWebView.setWebChromeClient(this);
        this.popupWebView.setWebViewClient(new PaymentWebViewClient(this, bridge));
        ((BaseWebActivity) context).getRootLayout().addView(this.popupContainer);
        ((WebView.WebViewTransport) message.obj).setWebView(this.popupWebView);
        message.sendToTarget();
        popupView.findViewById(R.id.btn_popup_close).setOnClickListener(new DelegateClickListener(view, 1));
        return true;
    }

    /**
     * Asks for fine and coarse location for the current activity. The same AppPreferences object,
     * which wraps the origin and WebView callback, is given to both the granted and the denied
     * action. Duplicates are removed through a HashSet, which does not keep the list's order.
     */
    @Override // android.webkit.WebChromeClient
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        if (AppConstants.LOG_LEVEL <= 3) {
            Objects.toString(callback);
        }
        Activity currentActivity = ContextProvider.getInstance().getCurrentActivity();
        String[][] permissionGroups = new String[1][];
        String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
        int rationaleIndex = 0;
        permissionGroups[0] = locationPermissions;
        AppPreferences geolocationCallback = new AppPreferences(0, callback, origin);
        R4.PermissionOptions options = new R4.PermissionOptions();
        options.activity = currentActivity;
        ArrayList requestedList = new ArrayList<>();
        String[] firstGroup = permissionGroups[0];
        options.addPermissions(firstGroup);
        requestedList.addAll(Arrays.asList(firstGroup));
        String[] requestedPermissions = (String[]) requestedList.toArray(new String[0]);
        options.addPermissions(requestedPermissions);
        R4.GeolocationPermissionRequest request = new R4.GeolocationPermissionRequest();
        request.activity = currentActivity;
        request.owner = currentActivity;
        (request.permissions = new ArrayList<>()).addAll(Arrays.asList(requestedPermissions));
        request.grantedAction = new ResultAction(geolocationCallback, 5);
        request.deniedAction = new ActivityAction(geolocationCallback, currentActivity, permissionGroups, 4);
        ArrayList permissions = request.permissions;
        ArrayList filteredPermissions = new ArrayList<>(new HashSet(permissions));
        int sdkInt = Build.VERSION.SDK_INT;
        // Drop permissions the running platform does not know.
        if (sdkInt < 26) {
            filteredPermissions.remove("android.permission.READ_PHONE_NUMBERS");
            filteredPermissions.remove("android.permission.ANSWER_PHONE_CALLS");
        }
        if (sdkInt < 29) {
            filteredPermissions.remove("android.permission.ACTIVITY_RECOGNITION");
            filteredPermissions.remove("android.permission.ACCESS_BACKGROUND_LOCATION");
        }
        request.permissions = filteredPermissions;
        ArrayList deniedPermissions = new ArrayList<>(1);
        int size = filteredPermissions.size();
        int index = 0;
        while (index < size) {
            Object item = filteredPermissions.get(index);
            index++;
            String permission = (String) item;
            // A non-zero result means not granted, so only permissions the app still lacks are
            // collected.
            if (ContextCompat.checkSelfPermission(currentActivity, permission) != 0) {
                deniedPermissions.add(permission);
            }
        }
        request.missing = deniedPermissions;
        // When nothing is missing, for example when both location permissions are already granted,
        // no prompt appears and reportGranted runs at once.
        if (deniedPermissions.size() > 0) {
            ArrayList denied = request.missing;
            ArrayList rationalePermissions = new ArrayList<>(1);
            int deniedSize = denied.size();
            while (rationaleIndex < deniedSize) {
                Object item = denied.get(rationaleIndex);
                rationaleIndex++;
                String permission = (String) item;
                if (currentActivity.shouldShowRequestPermissionRationale(permission)) {
                    rationalePermissions.add(permission);
                }
            }
            if (rationalePermissions.size() > 0) {
                request.askUser();
                return;
            }
            request.askUser();
            return;
        }
        request.reportGranted();
    }

    /**
     * Does nothing unless a custom view is showing. Fullscreen is switched off while customView is
     * still set, so its system UI flags can be reset. Only after the container is removed and the
     * fields are cleared is the WebView told, through the callback, that the view is gone.
     */
    @Override // android.webkit.WebChromeClient
    public final void onHideCustomView() {
        if (this.customView == null) {
            return;
        }
        setFullscreen(false);
        Activity activity = this.activity;
        ((FrameLayout) activity.getWindow().getDecorView()).removeView(this.customViewContainer);
        this.customViewContainer = null;
        this.customView = null;
        this.customViewCallback.onCustomViewHidden();
        activity.setRequestedOrientation(1);
    }

    /**
     * Returning true tells WebView the app shows the dialog itself. The dialog is skipped when the
     * activity is finishing or destroyed, because it has no usable window then.
     * setCancelable(false) means the dialog closes only through its button.
     */
    @Override // android.webkit.WebChromeClient
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        Activity activity = (Activity) webView.getContext();
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            new AlertDialog.Builder(webView.getContext()).setMessage(message).setPositiveButton(android.R.string.ok, new JsDialogClickListener(jsResult, 0)).setCancelable(false).show();
        }
        return true;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        // OK and Cancel give JsDialogClickListener codes 2 and 1. Because the dialog cannot be
        // cancelled, the page's confirm resolves only through one of these buttons.
        new AlertDialog.Builder(webView.getContext()).setMessage(message).setPositiveButton(android.R.string.ok, new JsDialogClickListener(jsResult, 2)).setNegativeButton(android.R.string.cancel, new JsDialogClickListener(jsResult, 1)).setCancelable(false).show();
        return true;
    }

    @Override // android.webkit.WebChromeClient
    public final void onShowCustomView(View view, int requestedOrientation, CustomViewCallback customViewCallback) {
        // The requested orientation is ignored, and the activity is set to orientation 4 instead.
        onShowCustomView(view, customViewCallback);
    }

    @Override // android.webkit.WebChromeClient
    public final void onShowCustomView(View view, CustomViewCallback customViewCallback) {
        // Only one custom view can be shown at a time; a second request is declined at once by
        // reporting it as hidden.
        if (this.customView != null) {
            customViewCallback.onCustomViewHidden();
            return;
        }
        // The view goes into a black container added to the window's decor view, so it covers the
        // whole activity, including the WebView.
        Activity activity = this.activity;
        ViewGroup decorView = (FrameLayout) activity.getWindow().getDecorView();
        FullscreenContainer fullscreenContainer = new FullscreenContainer(activity);
        fullscreenContainer.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.black));
        this.customViewContainer = fullscreenContainer;
        fullscreenContainer.addView(view, FULLSCREEN_PARAMS);
        decorView.addView(this.customViewContainer, FULLSCREEN_PARAMS);
        this.customView = view;
        setFullscreen(true);
        this.customViewCallback = customViewCallback;
        activity.setRequestedOrientation(4);
        super.onShowCustomView(view, customViewCallback);
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        this.acceptsVideo = false;
        for (int i = 0; i < fileChooserParams.getAcceptTypes().length; i++) {
            if ("video/*".equals(fileChooserParams.getAcceptTypes()[i])) {
                this.acceptsVideo = true;
            }
        }
        // From API 33, READ_MEDIA_IMAGES takes the place of the external storage permissions, so
        // the permission set and the CallbackTask code (0 or 1) depend on the platform release.
        if (Build.VERSION.SDK_INT >= 33) {
            PermissionRequest permissionRequest = new PermissionRequest();
            permissionRequest.callback = new CallbackTask(this, valueCallback, 0);
            permissionRequest.permissions = new String[]{"android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES"};
            permissionRequest.request();
            return true;
        }
        PermissionRequest permissionRequest2 = new PermissionRequest();
        permissionRequest2.callback = new CallbackTask(this, valueCallback, 1);
        permissionRequest2.permissions = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        permissionRequest2.request();
        return true;
    }
}
