/*
 * Tests ARCustomActivity with the ArStandIn rule, whose shop data supplies the modellings and
 * records basket posts. start() fills the CasamiaConst statics the screen reads and passes a
 * modelling under ASSET_INFO. It then calls UBArViewer's private initView by reflection so the AR
 * fragment exists, and only after that starts and resumes the activity. Extension helpers read the
 * fragment's selected figure and wait for loading to finish. The tests drive the catalogue web
 * view through its client, figure selection, copy and removal, capture save and share, and the
 * basket and login popups, checking visibility, toasts, CasamiaConst flags and recorded requests.
 */
package com.galvidor.casamia.module.arviewer.ar

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.galvidor.casamia.R
import com.galvidor.casamia.module.arviewer.common.CasamiaConst
import com.galvidor.casamia.module.arviewer.product.ProductCustomActivity
import com.google.ar.sceneform.rendering.Texture
import com.google.gson.JsonObject
import com.velmevia.sdk.arviewer.ar.UBArFragment
import com.velmevia.sdk.arviewer.ar.UBArViewer
import com.velmevia.sdk.arviewer.common.UBEnums.BehaviorMode
import com.velmevia.sdk.arviewer.common.UBEnums.FindPlaneMode
import com.velmevia.sdk.arviewer.model.UBarViewerAttr
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.ArStandIn
import testsupport.RestStandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ARCustomActivityTest {
    /**
     * ar.shop provides modellings and recorded baskets, and ar.server is stopped in one test to
     * take the shop out of reach.
     */
    @get:Rule val ar = ArStandIn()

    /**
     * Takes the shop's "modelings" entry for the asset, wraps it under a "data" key and returns
     * the JSON text that the screen receives as ASSET_INFO.
     */
    private fun modelling(asset: String?) = JsonObject().apply { add("data", ar.shop.data.getAsJsonObject("modelings").get(asset)) }.toString()

    /**
     * Starts the AR screen as the 3D viewer leaves it for product P100 (or with the given extras):
     * the chosen option's modelling under ASSET_INFO, while the shared value still holds the
     * modelling of another option that the viewer showed before.
     */
    private fun start(intent: Intent = Intent().putExtra("PRODUCT_NAME", "Linea sofa"), asset: String? = "a1"): ARCustomActivity {
        // CasamiaConst.assetInfoString holds a2's modelling while the intent carries the asset's
        // own (a1 by default), so the tests can tell which one the screen loads.
        CasamiaConst.productCode = "P100"
        CasamiaConst.optionCode = "OPT-OAK"
        CasamiaConst.assetId = asset
        CasamiaConst.assetInfoString = modelling("a2")
        intent.putExtra("ASSET_INFO", modelling(asset))
        // Only create runs here, so initView can build the fragment before start and resume.
        val controller = Robolectric.buildActivity(ARCustomActivity::class.java, intent).create()
        // What the viewer does once the vendor accepts its service validation (the stand-in
        // refuses it): inflate its AR fragment with the attributes of the screen's layout.
        val viewer = controller.get().findViewById<UBArViewer>(R.id.ub_arviewer)
        // initView is private, so reflection with setAccessible calls it on the viewer found in
        // the screen's layout.
        UBArViewer::class.java.getDeclaredMethod("initView", UBarViewerAttr::class.java).apply { isAccessible = true }.invoke(viewer,
            UBarViewerAttr(FindPlaneMode.HORIZONTAL, false, false, true, true, false, 0.2f, BehaviorMode.VIEWRENDERABLE_VECTOR_RETICLE, false))
        // The remaining lifecycle steps run after initView, so the fragment is already present
        // when the screen resumes.
        return controller.start().resume().visible().get()
    }

    /**
     * The fragment found under fragment_ub_ar is cast to UBArFragment; its selectedFigure may be
     * null, which awaitFigure checks for.
     */
    private fun ARCustomActivity.viewerFigure() =
        (supportFragmentManager.findFragmentById(R.id.fragment_ub_ar) as UBArFragment).selectedFigure

    /**
     * Figures load asynchronously, so awaitFigure polls until the screen reports no load running
     * and the fragment has a figure selected.
     */
    private fun ARCustomActivity.awaitFigure() = RestStandIn.waitFor { !isLoadingFigure && viewerFigure() != null }

    /**
     * The !! means a missing view id fails the test with a NullPointerException; visibility uses
     * the same lookup.
     */
    private fun ARCustomActivity.click(id: Int) = findViewById<View>(id)!!.performClick()

    private fun ARCustomActivity.visibility(id: Int) = findViewById<View>(id)!!.visibility

    @Test
    fun theCatalogueWebOpensThe3dViewerAndItsChoiceIsLoaded() {
        // Exhibition mode with no asset opens the catalogue web view on the categories URL, with
        // the cover visible.
        val activity = start(Intent().putExtra("EXHIBITION_MODE", true), null)
        val web = activity.findViewById<WebView>(R.id.wv_home)
        assertEquals("https://vapi.shop.example/api/ar/categories", shadowOf(web).lastLoadedUrl)
        assertEquals(View.VISIBLE, activity.visibility(R.id.wv_cover))

        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web,
            request("guudar://open3dviewer?custNo=C1&sessionId=S1&authCode=A1&productCode=P100")))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ProductCustomActivity::class.java.name, started.intent.component!!.className)
        assertEquals(1, started.requestCode)
        assertEquals(listOf("P100", "C1", "A1"), listOf(CasamiaConst.productCode, CasamiaConst.custNo, CasamiaConst.authCode))

        // The shared value is reset to a2 just before the result, which shows that the result's
        // ASSET_INFO (a1) decides the loaded figure.
        CasamiaConst.assetInfoString = modelling("a2")
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("PRODUCT_NAME", "Linea sofa").putExtra("ASSET_INFO", modelling("a1")))
        // A RESULT_OK from the 3D viewer makes the cover GONE.
        assertEquals(View.GONE, activity.visibility(R.id.wv_cover))
        activity.awaitFigure()
        assertEquals("a1", activity.viewerFigure()!!.assetInfo!!.asset_uuid)
    }

    @Test
    fun theCatalogueWebClosesAndOpensTheSavedHistory() {
        val activity = start(Intent().putExtra("EXHIBITION_MODE", true), null)
        // PRODUCT_CODES is written with commit, so the saved history is in place before the
        // histories link is intercepted.
        activity.getSharedPreferences(CasamiaConst.PREFERENCE_NAME, 0).edit().putString("PRODUCT_CODES", "S200,P100").commit()
        val web = activity.findViewById<WebView>(R.id.wv_home)

        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request("guudar://close")))
        assertEquals(View.INVISIBLE, activity.visibility(R.id.wv_cover))
        // The histories link is intercepted and reloaded with productHistoryCodes taken unchanged
        // from the saved list, "S200,P100".
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request("https://vapi.shop.example/api/ar/histories")))
        assertEquals("https://vapi.shop.example/api/ar/histories?productHistoryCodes=S200,P100", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun theLoadedModelGoesToTheViewerInItsStyleAndCanBeSelectedCopiedAndRemoved() {
        // SELECTED_MODELING_STYLE "s2" decides the texture; the material's baseColorMap is polled
        // until its source is the walnut texture, because it is applied asynchronously.
        val activity = start(Intent().putExtra("PRODUCT_NAME", "Linea sofa").putExtra("SELECTED_MODELING_STYLE", "s2"))
        activity.awaitFigure()
        val figure = activity.viewerFigure()!!
        assertEquals("a1", figure.assetInfo!!.asset_uuid)
        RestStandIn.waitFor { (figure.modelRenderable!!.getMaterial(0).getParameter("baseColorMap") as Texture?)?.source == "https://contents.example/textures/walnut.png" }

        // Selecting the figure shows the info layout titled with PRODUCT_NAME; for the unscaled
        // figure, onScaleChanged writes "Scale\n100%".
        activity.onSingleClick(figure)
        assertEquals(View.VISIBLE, activity.visibility(R.id.cl_info_layout))
        assertEquals("Linea sofa", activity.findViewById<TextView>(R.id.txt_product)!!.text.toString())
        activity.onScaleChanged(figure)
        assertEquals("Scale\n100%", activity.findViewById<TextView>(R.id.tv_scale)!!.text.toString())

        // Copy is clicked only after loadBlocked reports false.
        RestStandIn.waitFor { !ar.loadBlocked() }
        activity.click(R.id.ib_copy)
        activity.awaitFigure()
        // The copy becomes the selected figure and is a different object from the original.
        assertNotSame(figure, activity.viewerFigure())

        activity.onSingleClick(activity.viewerFigure())
        // Removing the selected figure clears lastSelectedFigure and hides the info layout.
        activity.click(R.id.ib_remove)
        assertEquals(null, activity.lastSelectedFigure)
        assertEquals(View.INVISIBLE, activity.visibility(R.id.cl_info_layout))
    }

    @Test
    fun aSetProductCannotBeCopied() {
        // With setProduct set, the copy button shows a toast and starts no load, so
        // isLoadingFigure stays false.
        CasamiaConst.setProduct = true
        val activity = start()
        activity.awaitFigure()
        activity.onSingleClick(activity.viewerFigure())
        RestStandIn.waitFor { !ar.loadBlocked() }

        activity.click(R.id.ib_copy)
        assertEquals("세트상품은 복제할 수 없습니다.", ShadowToast.getTextOfLatestToast())
        assertTrue(!activity.isLoadingFigure)
    }

    @Test
    fun aCaptureIsSavedAsAPngInPicturesArCapture() {
        // With no asset, no figure loads; after 500 ms the capture view is shown with an image.
        val activity = start(asset = null)
        activity.click(R.id.btn_capture)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(View.VISIBLE, activity.visibility(R.id.view_capture))
        assertNotNull(activity.findViewById<ImageView>(R.id.img_capture)!!.drawable)

        activity.click(R.id.btn_capture_save)
        RestStandIn.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("저장됐습니다.", ShadowToast.getTextOfLatestToast())
        val insert = shadowOf(activity.contentResolver).insertStatements.single()
        assertEquals("Pictures/ArCapture", insert.contentValues.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        val saved = shadowOf(activity.contentResolver).updateStatements.single().uri
        val header = activity.contentResolver.openInputStream(saved)!!.use { it.readNBytes(4) }
        assertEquals("\u0089PNG", String(header, Charsets.ISO_8859_1))

        // Share starts ACTION_SEND for result under request 100; the loading view ends INVISIBLE
        // after both RESULT_OK and RESULT_CANCELED.
        activity.click(R.id.btn_capture_share)
        val share = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_SEND to 100, share.intent.action to share.requestCode)
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, null)
        assertEquals(View.INVISIBLE, activity.visibility(R.id.view_loading))
        // Share targets mostly answer RESULT_CANCELED.
        activity.click(R.id.btn_capture_share)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(View.INVISIBLE, activity.visibility(R.id.view_loading))
    }

    @Test
    fun withStorageGrantedACaptureShowsAndAShareTheGalleryRefusesSaysSo() {
        // This activity is built with setup(), so initView never runs here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The viewer is not up yet (behind its validation): the capture holds no image, which the gallery refuses.
        val activity = Robolectric.buildActivity(ARCustomActivity::class.java).setup().get()
        activity.click(R.id.btn_capture)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(View.VISIBLE, activity.visibility(R.id.view_capture))

        // Sharing the empty capture fails at the save step: a toast shows, the loading view is
        // hidden again and no share activity starts.
        activity.click(R.id.btn_capture_share)
        assertEquals("저장을 실패했습니다.", ShadowToast.getTextOfLatestToast())
        assertEquals(View.INVISIBLE, activity.visibility(R.id.view_loading))
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun addToBasketPostsThePlacedItemsAndGoesToTheBasket() {
        // custNo and authCode are sent with the post as CUST_NO and AUTH_CODE.
        CasamiaConst.custNo = "C1"
        CasamiaConst.authCode = "A1"
        val activity = start()
        activity.awaitFigure()

        activity.click(R.id.ib_shop)
        assertEquals(View.VISIBLE, activity.visibility(R.id.popup_add_basket))
        // The post carries one item under ITEM_LIST[0]: product P100, option OPT-OAK, quantity 1,
        // an empty VR_CODE and VR_TYPE "VRI001".
        activity.click(R.id.btn_popup_add_basket_yes)
        RestStandIn.waitFor { ar.shop.baskets.isNotEmpty() }
        assertEquals(mapOf("AUTH_CODE" to "A1", "CUST_NO" to "C1", "ITEM_LIST[0].IL_ITEM_ID" to "P100",
            "ITEM_LIST[0].IL_ITEM_OPTN_DETL_ID" to "OPT-OAK", "ITEM_LIST[0].QTY" to "1", "ITEM_LIST[0].VR_CODE" to "",
            "ITEM_LIST[0].VR_TYPE" to "VRI001"), ar.shop.baskets.single())

        // After the post the move-to-basket popup shows; accepting it sets CasamiaConst.basket and
        // finishes the screen.
        assertEquals(View.VISIBLE, activity.visibility(R.id.popup_move_basket))
        activity.click(R.id.btn_popup_move_basket_yes)
        assertTrue(CasamiaConst.basket)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun addToBasketWithTheShopOutOfReachKeepsTheAppRunning() {
        CasamiaConst.custNo = "C1"
        CasamiaConst.authCode = "A1"
        val activity = start(asset = null)
        activity.click(R.id.ib_shop)
        // The server stops after the popup opens, so the post cannot reach the shop; assertNull on
        // uncaughtIn shows the click produced no uncaught throwable.
        ar.server.stop()

        assertNull(ArStandIn.uncaughtIn { activity.click(R.id.btn_popup_add_basket_yes) })
    }

    @Test
    fun addToBasketWithoutLoginAsksForLogin() {
        // This test sets no custNo or authCode, and the shop button shows the login popup instead
        // of the basket popup.
        val activity = start(asset = null)

        activity.click(R.id.ib_shop)
        assertEquals(View.VISIBLE, activity.visibility(R.id.popup_move_login))
        assertEquals(View.INVISIBLE, activity.visibility(R.id.popup_add_basket))
        // Accepting the login popup sets CasamiaConst.login, finishes the screen and posts
        // nothing.
        activity.click(R.id.btn_popup_move_login_yes)
        assertTrue(CasamiaConst.login)
        assertTrue(activity.isFinishing)
        assertTrue(ar.shop.baskets.isEmpty())
    }

    /**
     * Builds a main-frame GET request with a gesture, no redirect and no headers, which is all
     * that shouldOverrideUrlLoading is given here.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
