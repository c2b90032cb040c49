/*
 * Exposes native actions to JavaScript running in the app's WebView, with each
 * @JavascriptInterface method invoked from page script on a WebView background thread. Most
 * methods do nothing unless the public host activity field has been set, and then forward to it
 * for navigation, sharing, login state, contact picking or push settings. Work that touches the
 * WebView is posted to it rather than run directly. The purchase, search, viewCart and viewContent
 * methods skip the host and build ad-tracker events that go straight to the tracker singleton.
 */
package app.webbridge;

import app.push.BaseWebActivity;
import app.push.WebLoadTask;
import app.push.task.AppPreferences;
import app.events.EvaluateScriptTask;
import notification.PushSettings;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.galvidor.casamia.R;
import com.galvidor.casamia.core.webview.FBWebView;
import com.galvidor.casamia.module.fingerpush.view.PushListActivity;
import com.kakao.ad.common.json.Event;
import com.kakao.ad.common.json.Product;
import com.kakao.ad.common.json.Purchase;
import com.kakao.ad.common.json.Search;
import com.kakao.ad.common.json.ViewCart;
import com.kakao.ad.common.json.ViewContent;
import com.kakao.ad.tracker.KakaoAdTracker;

import json.JsonArrayNode;
import json.JsonNode;
import json.JsonNullNode;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

import util.JsonParser;
import storage.LocalStore;
import util.AppConstants;

public final class JsBridge {
   /**
    * Assigned from outside, and may be null; every host-dependent bridge call checks it first and
    * silently does nothing when it is unset.
    */
   public BaseWebActivity host;
   public FBWebView webView;

   /**
    * The script is wrapped in a task and posted to the WebView's queue, because WebView methods
    * must run on its own thread while bridge calls arrive on a background thread.
    */
   public final void execute(String script) {
      this.webView.post(new EvaluateScriptTask(this, script, 7, false));
   }

   @JavascriptInterface
   public void back() {
      int mode = AppConstants.mode;
      if (this.host != null) {
         this.host.goBack();
      }
   }

   @JavascriptInterface
   public void backWithRefresh() {
      int mode = AppConstants.mode;
      if (this.host != null) {
         this.host.goBackWithRefresh();
      }
   }

   @JavascriptInterface
   public void cacheDel() {
      if (this.host != null) {
         this.host.confirmDelete();
      }
   }

   @JavascriptInterface
   public void copyClipBoard(String text) {
      int mode = AppConstants.mode;
      BaseWebActivity webActivity = this.host;
      if (webActivity != null) {
         ((ClipboardManager)webActivity.getSystemService("clipboard"))
            .setPrimaryClip(ClipData.newPlainText("copy", text));
         Toast.makeText(webActivity.getApplicationContext(), webActivity.getString(R.string.copy_clipboard_done), Toast.LENGTH_SHORT).show();
      }
   }

   @JavascriptInterface
   public void externalShare(String text) {
      int mode = AppConstants.mode;
      if (this.host != null) {
         this.host.shareLink(text);
      }
   }

   @JavascriptInterface
   public void getContacts(String callbackName) {
      int mode = AppConstants.mode;
      if (this.host != null) {
         this.host.pickContact(callbackName);
      }
   }

   @JavascriptInterface
   public void getEventEnabled(String value) {
      int mode = AppConstants.mode;
      BaseWebActivity webActivity = this.host;
      if (webActivity != null) {
         // "D" opens the system settings screen for the ad channel instead of changing anything.
         // "Y" turns event push off and stores "N" under event_push_enable, and any other value
         // turns it on and stores "Y".
         boolean isDefault = value.equals("D");
         PushSettings settings = PushSettings.instance;
         if (isDefault) {
            settings.openSettings(webActivity, "ad_activity");
         } else if (value.equals("Y")) {
            settings.setEventPushEnabled(webActivity, false);
            AppPreferences.getInstance().putString("event_push_enable", "N");
         } else {
            settings.setEventPushEnabled(webActivity, true);
            AppPreferences.getInstance().putString("event_push_enable", "Y");
         }
      }
   }

   @JavascriptInterface
   public void getPushEnabled(String value) {
      int mode = AppConstants.mode;
      BaseWebActivity webActivity = this.host;
      if (webActivity != null) {
         // Same three-way branch as getEventEnabled, but on the general push channel and the
         // "push" preference key: "D" opens settings, "Y" disables and stores "N", and anything
         // else enables and stores "Y".
         boolean isDefault = value.equals("D");
         PushSettings settings = PushSettings.instance;
         if (isDefault) {
            settings.openSettings(webActivity, "activity");
         } else if (value.equals("Y")) {
            settings.setPushEnabled(webActivity, false);
            AppPreferences.getInstance().putString("push", "N");
         } else {
            settings.setPushEnabled(webActivity, true);
            AppPreferences.getInstance().putString("push", "Y");
         }
      }
   }

   @JavascriptInterface
   public void getPushEventEnabled(String value) {
      BaseWebActivity webActivity = this.host;
      if (webActivity != null) {
         int mode = AppConstants.mode;
         boolean isDefault = value.equals("D");
         PushSettings settings = PushSettings.instance;
         if (isDefault) {
            settings.openSettings(webActivity, "ad_activity");
         } else if (value.equals("Y")) {
            settings.setEventPushEnabled(webActivity, false);
            settings.setPushEnabled(webActivity, false);
         } else {
            settings.setEventPushEnabled(webActivity, true);
            settings.setPushEnabled(webActivity, true);
         }
      }
   }

   @JavascriptInterface
   public void getPushRead() {
      int mode = AppConstants.mode;
      BaseWebActivity webActivity = this.host;
      if (webActivity != null) {
         SharedPreferences preferences = AppPreferences.getInstance().preferences;
         // The stored push_read flag defaults to false, and a null preferences object is also
         // treated as false, so the page always gets either "Y" or "N".
         webActivity.sendPushRead((preferences != null ? preferences.getBoolean("push_read", false) : false) ? "Y" : "N");
      }
   }

   @JavascriptInterface
   public void loadUrl(String url) {
      int mode = AppConstants.mode;
      BaseWebActivity webActivity = this.host;
      if (webActivity != null) {
         // Posted to the WebView so the load runs on its thread. The same task class is used by
         // setPaymentModule with a different mode argument.
         webActivity.getWebView().post(new WebLoadTask(webActivity, url, 2));
      }
   }

   @JavascriptInterface
   public void logOut() {
      int mode = AppConstants.mode;
      if (this.host != null) {
         this.host.clearLoginState();
      }
   }

   @JavascriptInterface
   public void loginSuccess(String data) {
      int mode = AppConstants.mode;
      // Stored before the host check, so the login data is kept even when no activity is attached.
      LocalStore.getInstance().put("loginData", data);
      if (this.host != null) {
         this.host.applyLoginResult(data);
      }
   }

   @JavascriptInterface
   public void mainLoadCompleted() {
      int mode = AppConstants.mode;
      if (this.host != null) {
         this.host.checkIntroFlow();
      }
   }

   @JavascriptInterface
   public void openBrowser(String url) {
      int mode = AppConstants.mode;
      BaseWebActivity webActivity = this.host;
      // An empty URL is ignored; otherwise it is handed to any app that can view it via
      // ACTION_VIEW.
      if (webActivity != null && !url.isEmpty()) {
         Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
         webActivity.startActivity(intent);
      }
   }

   @JavascriptInterface
   public void purchase(String json) {
      int mode = AppConstants.mode;
      ArrayList<Product> products = new ArrayList();
      // A JSON null root ends the call without sending anything. totalQuantity and totalPrice are
      // read as strings and converted later, so they must hold numeric text.
      JsonNode root = JsonParser.parse(json);
      if (root instanceof JsonNullNode) {
         return;
      }
      String totalQuantity = root.asObject().get("totalQuantity").asString();
      String totalPrice = root.asObject().get("totalPrice").asString();
      JsonNode productNode = JsonParser.parse(json).asObject().get("product");
      int index = 0;
      // When product is missing or null, the loop is skipped and the event is still sent with an
      // empty product list.
      if (!(productNode instanceof JsonNullNode)) {
         JsonArrayNode productArray = (JsonArrayNode)JsonParser.parse(json).asObject().get("product");

         while (true) {
            ArrayList elements = productArray.elements;
            if (index >= elements.size()) {
               break;
            }

            // Each element must carry name, quantity and price as strings of whole numbers. For
            // example, {"name":"a","quantity":"2","price":"7500"} becomes a Product with quantity
            // 2 and price 7500.
            JsonNode item = ((JsonNode)elements.get(index)).asObject();
            String name = item.asObject().get("name").asString();
            String quantity = item.asObject().get("quantity").asString();
            String price = item.asObject().get("price").asString();
            Product product = new Product();
            product.name = name;
            product.quantity = Integer.parseInt(quantity);
            product.price = Integer.parseInt(price);
            products.add(product);
            index++;
         }
      }

      Purchase purchase = new Purchase();
      purchase.tag = "Purchase";
      purchase.products = products;
      // The currency is always the Korean won, taken from Locale.KOREA. The total price is parsed
      // as a double, so "15000.5" stays fractional while the total quantity must be an integer
      // string.
      purchase.currency = Currency.getInstance(Locale.KOREA);
      purchase.total_quantity = Integer.parseInt(totalQuantity);
      purchase.total_price = Double.parseDouble(totalPrice);
      KakaoAdTracker.getInstance().sendEvent(purchase);
   }

   @JavascriptInterface
   public void pushListBtnClick() {
      int mode = AppConstants.mode;
      Activity activity = this.host;
      if (activity != null) {
         Intent intent = new Intent(activity, PushListActivity.class);
         // Request code 4 lets the host tell this result apart in its onActivityResult.
         activity.startActivityForResult(intent, 4);
      }
   }

   @JavascriptInterface
   public void search(String search_string) {
      int mode = AppConstants.mode;
      Search search = new Search();
      search.tag = "Search";
      search.search_string = search_string;
      KakaoAdTracker.getInstance().sendEvent(search);
   }

   @JavascriptInterface
   public void sendZalvitraScript(String script) {
      int mode = AppConstants.mode;
   }

   @JavascriptInterface
   public void setPaymentModule(String module) {
      int mode = AppConstants.mode;
      BaseWebActivity webActivity = this.host;
      if (webActivity != null) {
         // Posted to the WebView so it runs on the WebView's thread, like loadUrl, but with mode
         // 0.
         webActivity.getWebView().post(new WebLoadTask(webActivity, module, 0));
      }
   }

   @JavascriptInterface
   public void shareSnsLink(String text) {
      int mode = AppConstants.mode;
      if (this.host != null) {
         this.host.shareText(text);
      }
   }

   @JavascriptInterface
   public void updateStore() {
      int mode = AppConstants.mode;
      Activity activity = this.host;
      if (activity != null) {
         String marketUrl = "market://details?id=" + activity.getPackageName();
         Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(marketUrl));
         activity.startActivity(intent);
      }
   }

   @JavascriptInterface
   public void viewCart() {
      int mode = AppConstants.mode;
      // Only the tag is set; a cart view carries no further data from the page.
      Event event = new ViewCart();
      event.tag = "ViewCart";
      KakaoAdTracker.getInstance().sendEvent(event);
   }

   @JavascriptInterface
   public void viewContent(String content_id) {
      int mode = AppConstants.mode;
      ViewContent content = new ViewContent();
      content.tag = "ViewContent";
      // The content id is passed through unchanged from the page, with no checks on it.
      content.content_id = content_id;
      KakaoAdTracker.getInstance().sendEvent(content);
   }
}
