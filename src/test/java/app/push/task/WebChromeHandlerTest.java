/*
 * These Robolectric tests each run on a fresh MainActivity. A window.open call adds a pop-up
 * overlay whose own client passes app links on as browsable intents or store pages, and downloads
 * PDFs into the app's files for a viewer. File choosers and camera capture go through activity
 * results back to the page's callback, and photo rotation is read from EXIF. Geolocation prompts
 * are answered from the location permissions, and JS alerts and confirms through dialogs.
 * Full-screen video is shown in a container over the decor view, and the orientation is restored
 * afterwards. Much of the work is posted, so the main looper is idled before results are read.
 */
package app.push.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.galvidor.casamia.R;
import com.galvidor.casamia.core.webview.FBWebView;
import com.galvidor.casamia.view.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import testsupport.RestStandIn;

/**
 * The main screen's chrome client: pop-up windows and what they hand out (PDFs,
 * app links), file upload, geolocation, JS dialogs and full-screen video.
 */
@RunWith(RobolectricTestRunner.class)
public class WebChromeHandlerTest {
    @Rule
    public final RestStandIn rest = new RestStandIn();

    private MainActivity main;
    private FBWebView web;
    private WebChromeHandler chrome;

    @Before
    public void startMain() throws Exception {
        // FileProvider keeps its roots for the process, and each Robolectric test has its own folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map in FileProvider; clearing it by reflection makes the next
        // getUriForFile read its roots from this test's folders.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = main.getWebView();
        chrome = web.getWebChromeClient();
        shadowOf(main).getNextStartedActivity(); // the intro
    }

    /** The page calls window.open: the pop-up's web view, as the opener hands it on. */
    private WebView openPopup() {
        WebView.WebViewTransport transport = web.new WebViewTransport();
        // The transport is created on the opener, and onCreateWindow must return true and put the
        // pop-up's web view into it.
        assertTrue(chrome.onCreateWindow(web, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        // Idling delivers the posted message, so the transport holds the web view before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return transport.getWebView();
    }

    @Test
    public void popupOpensOverTheShopAndItsCloseButtonRemovesIt() {
        RelativeLayout root = main.getRootLayout();
        // This is the child count before the pop-up; the overlay is expected at exactly that
        // index, and the count should return to it after close.
        int children = root.getChildCount();
        WebView popup = openPopup();

        View overlay = root.getChildAt(children);
        assertSame(popup, overlay.findViewById(R.id.popupWebView));
        assertTrue(shadowOf(popup).getWebViewClient() instanceof PaymentWebViewClient);
        // Compatibility mode lets the pop-up load some plain content inside a secure page.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, popup.getSettings().getMixedContentMode());
        // The pop-up's bridge is wired to the main activity, so its calls reach the screen behind
        // the pop-up.
        assertSame(main, ((JsBridge) shadowOf(popup).getJavascriptInterface("JavascriptInterface")).host.activityHost);
        // No white cover hides a member page, nor the pay page after it.
        shadowOf(popup).getWebViewClient().onPageStarted(popup, "https://shop.go.example/member/auth/login", null);
        shadowOf(popup).getWebViewClient().onPageFinished(popup, "https://shop.go.example/member/auth/login");
        assertEquals(View.GONE, overlay.findViewById(R.id.popup_overlay).getVisibility());
        shadowOf(popup).getWebViewClient().onPageStarted(popup, "https://shop.go.example/guudPay/step1", null);
        assertEquals(View.GONE, overlay.findViewById(R.id.popup_overlay).getVisibility());

        overlay.findViewById(R.id.btn_popup_close).performClick();
        assertEquals(children, root.getChildCount());
        assertNull(chrome.popupWebView);
    }

    @Test
    public void popupAppLinksAreSanitisedOrSentToTheStore() throws Exception {
        WebView popup = openPopup();
        // The link asks for an explicit component and launch flags; the later asserts show that
        // neither survives into the started intent.
        String link = "intent://pay?x=1#Intent;scheme=payco;package=com.example.pay;component=com.example.pay/.Secret;"
                + "launchFlags=0x1;end";
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, link));
        // No app for the package is installed yet, so the client opens the package's store details
        // page.
        assertEquals("market://details?id=com.example.pay", shadowOf(main).getNextStartedActivity().getDataString());

        ComponentName app = new ComponentName("com.example.pay", "com.example.pay.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity for the package counts as the app being installed for
        // the next attempt.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(app, launcher);
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, link));
        Intent started = shadowOf(main).getNextStartedActivity();
        // The data URI is rebuilt from the scheme= field and the text before #Intent. The
        // browsable category limits the intent to activities that accept links from a browser.
        assertEquals("payco://pay?x=1", started.getDataString());
        assertNull(started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(0, started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Neither the app nor a store takes the link: nothing opens, nothing fails.
        shadowOf(main.getApplication()).checkActivities(true);
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, link));
    }

    @Test
    public void popupPdfIsDownloadedAndOpenedInAViewer() throws Exception {
        WebView popup = openPopup();
        // MockWebServer answers in queue order: the first download gets the PDF body and the
        // second gets a 404.
        try (MockWebServer pdfHost = new MockWebServer()) {
            pdfHost.enqueue(new MockResponse().setBody("%PDF-1.4 guide"));
            pdfHost.enqueue(new MockResponse().setResponseCode(404));
            // The path holds an encoded space, and the file saved below is care_guide.pdf, so that
            // space ends up as an underscore.
            String url = pdfHost.url("/docs/care%20guide.pdf").toString();

            assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, url));
            assertEquals("javascript:window.close();", shadowOf(popup).getLastLoadedUrl());
            Intent[] viewer = new Intent[1];
            // The download finishes asynchronously, so the test polls until the viewer intent has
            // been started.
            RestStandIn.waitFor(() -> (viewer[0] = shadowOf(main).getNextStartedActivity()) != null);
            assertEquals("application/pdf", viewer[0].getType());
            // The viewer gets a FileProvider content URI under the app's authority rather than a
            // file path.
            assertEquals("com.galvidor.casamia.fileprovider", viewer[0].getData().getAuthority());
            assertEquals("%PDF-1.4 guide", new String(Files.readAllBytes(new File(main.getFilesDir(), "care_guide.pdf").toPath()),
                    StandardCharsets.UTF_8));

            // A failed download only tells the user.
            shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, pdfHost.url("/docs/gone.pdf").toString());
            RestStandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("PDF 다운로드 실패"));
        }
    }

    /**
     * This chooser parameter object reports a single accepted MIME type; every other value is
     * neutral.
     */
    private static WebChromeClient.FileChooserParams accepting(String type) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void pickedPhotoReachesThePageFileCallback() {
        // Both permissions are granted up front, so the chooser is expected at once, without a
        // permission request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> page = answers::add;
        assertTrue(chrome.onShowFileChooser(web, page, accepting("image/*")));

        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser wraps a pick intent as its main choice.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // receiveResult matches the started intent to its request code, so the result flows back
        // through MainActivity to the chrome client.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answers.get(0));
        // The stored callback is cleared once it has answered, so the page gets exactly one reply
        // per chooser.
        assertNull(chrome.filePathCallback);

        // A cancelled chooser tells the page nothing was picked.
        chrome.onShowFileChooser(web, page, accepting("image/*"));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancel answers null, which WebView takes to mean that no file was chosen.
        assertNull(answers.get(1));
    }

    @Test
    public void geolocationPromptIsAnsweredByTheLocationPermission() {
        List<Boolean> answers = new ArrayList<>();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both location permissions are already granted, so the prompt is answered true at once,
        // with no system request.
        chrome.onGeolocationPermissionsShowPrompt("https://shop.go.example", (origin, allow, retain) -> answers.add(allow));
        assertEquals(List.of(true), answers);
    }

    /** The page asks for the location and the user answers the system's question (coarse only, or nothing). */
    private List<Boolean> askLocation(boolean grantCoarse) {
        List<Boolean> answers = new ArrayList<>();
        chrome.onGeolocationPermissionsShowPrompt("https://shop.go.example", (origin, allow, retain) -> answers.add(allow));
        // This is the permission request the client raised; each of its permissions is answered in
        // turn below.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED. With grantCoarse, only coarse
            // location is granted and fine is still denied.
            results[i] = grantCoarse && request.requestedPermissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION) ? 0 : -1;
        }
        if (grantCoarse) {
            // The grant is also recorded on the application, so a check of the current permission
            // state agrees with the results array.
            shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // The result is delivered to the activity, and from there it reaches the page's
        // geolocation callback.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return answers;
    }

    @Test
    public void cameraIsOfferedWithAPictureFileItWritesTo() throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Shoot");
        // A camera app that accepts IMAGE_CAPTURE lets the chooser offer a capture intent.
        IntentFilter shoot = new IntentFilter("android.media.action.IMAGE_CAPTURE");
        shoot.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(camera, shoot);
        // The device's shared Pictures folder (Robolectric puts it outside its external storage root).
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Pointing external storage at the Pictures folder's parent makes that folder the one the
        // client writes the photo into.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);

        ValueCallback<Uri[]> page = uris -> { };
        // A video chooser before leaves the next photo chooser a photo camera.
        chrome.onShowFileChooser(web, page, accepting("video/*"));
        // This drains the video chooser's intent, so the next read gets the photo chooser.
        shadowOf(main).getNextStartedActivityForResult();
        chrome.onShowFileChooser(web, page, accepting("image/*"));
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
        File photo = new File(chrome.cameraImagePath);
        assertEquals(pictures, photo.getParentFile());
        // Only the JPEG_ prefix and the .jpg suffix are checked, so the middle of the name is left
        // free.
        assertTrue(photo.getName(), photo.getName().startsWith("JPEG_") && photo.getName().endsWith(".jpg"));
        // The camera receives a FileProvider URI for that file in its output extra, so the photo
        // is written there.
        assertEquals(FileProvider.getUriForFile(main, "com.galvidor.casamia.fileprovider", photo), capture.getParcelableExtra("output"));
    }

    @Test
    public void photoRotationIsReadFromItsExifOrientation() throws Exception {
        File photo = new File(main.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A small 4x2 JPEG gives ExifInterface a real file to write its orientation tag into.
            Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        int[][] cases = {{ExifInterface.ORIENTATION_NORMAL, 0}, {ExifInterface.ORIENTATION_ROTATE_90, 90},
                {ExifInterface.ORIENTATION_ROTATE_180, 180}, {ExifInterface.ORIENTATION_ROTATE_270, 270}};
        // Each case rewrites the tag in place; for example, ORIENTATION_ROTATE_90 is expected to
        // read back as 90 degrees.
        for (int[] orientation : cases) {
            ExifInterface exif = new ExifInterface(photo.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation[0]));
            exif.saveAttributes();
            assertEquals(orientation[1], WebChromeHandler.getImageRotation(main, Uri.fromFile(photo), false));
        }
    }

    @Test
    public void geolocationIsAllowedWithCoarseLocationAlone() {
        // Coarse location alone is enough: the page is allowed even though fine location was
        // denied.
        assertEquals(List.of(true), askLocation(true));
    }

    @Test
    public void geolocationIsRefusedWhenLocationIsDenied() {
        assertEquals(List.of(false), askLocation(false));
    }

    @Test
    public void jsAlertAndConfirmAnswerThePage() {
        List<Boolean> answers = new ArrayList<>();
        // Each JsResult records getResult in answers; onJsAlert returns true to say the client
        // shows its own dialog.
        assertTrue(chrome.onJsAlert(web, "https://shop.go.example", "품절", new JsResult(r -> answers.add(r.getResult()))));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("품절", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), answers);

        JsResult confirm = new JsResult(r -> answers.add(r.getResult()));
        assertTrue(chrome.onJsConfirm(web, "https://shop.go.example", "삭제할까요?", confirm));
        // The negative button cancels the confirm, which the shadow reports through wasCancelled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ShadowJsResult) Shadow.extract(confirm)).wasCancelled());
    }

    @Test
    public void videoGoesFullScreenAndBack() {
        View video = new View(main);
        List<Boolean> hidden = new ArrayList<>();
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The video view is wrapped in a FullscreenContainer added straight to the decor view,
        // above the whole activity layout.
        chrome.onShowCustomView(video, () -> hidden.add(true));
        assertTrue(video.getParent() instanceof FullscreenContainer);
        assertSame(decor, video.getParent().getParent());
        // While in full screen the orientation follows the sensor, and hiding the video restores
        // portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());

        chrome.onHideCustomView();
        // After hiding, the video no longer sits in a container on the decor view, and the page's
        // hide callback has run once.
        assertFalse(video.getParent() != null && video.getParent().getParent() == decor);
        assertEquals(List.of(true), hidden);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }
}
