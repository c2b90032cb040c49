package com.galvidor.casamia.module.arviewer.product

import android.app.ActivityManager
import android.content.pm.ConfigurationInfo
import android.os.Looper
import android.view.View
import android.widget.ListAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galvidor.casamia.R
import com.galvidor.casamia.module.arviewer.ar.ARCustomActivity
import com.galvidor.casamia.module.arviewer.common.CasamiaConst
import com.google.ar.sceneform.rendering.Texture
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.velmevia.sdk.arviewer.ar.node.Figure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
class ProductCustomActivityTest {
    @get:Rule val ar = ArStandIn()

    /** Starts the 3D viewer for a product code on a device with OpenGL ES 3.0, which the viewer needs. */
    private fun start(productCode: String): ProductCustomActivity {
        // This global is written before the activity is built, so the activity's creation sees
        // this code.
        CasamiaConst.productCode = productCode
        val activities = RuntimeEnvironment.getApplication().getSystemService(ActivityManager::class.java)
        // reqGlEsVersion keeps the major version in its upper 16 bits and the minor in the lower
        // 16, so 0x30000 is 3.0.
        shadowOf(activities).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30000 })
        // setup drives the activity through create, start and resume, so its views and first
        // requests exist on return.
        return Robolectric.buildActivity(ProductCustomActivity::class.java).setup().get()
    }

    /** Waits for the model, then lets 1.1 s of screen time pass: the viewer's camera animation and the style list's layout. */
    private fun ProductCustomActivity.awaitModel() {
        // All three conditions must hold together, so a figure attached while a load is still
        // running or blocked does not end the wait.
        RestStandIn.waitFor { lastAttachedFigure != null && !isLoading && !ar.loadBlocked() }
        // This moves the paused main looper's clock 1100 ms ahead and runs every task that falls
        // due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
    }

    private fun ProductCustomActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * Returns the source of the texture bound to material 0's baseColorMap, or null when no
     * texture is set there.
     */
    private fun frameTexture(figure: Figure) = (figure.modelRenderable!!.getMaterial(0).getParameter("baseColorMap") as Texture?)?.source

    @Test
    fun theProductIsShownWithItsModelAndStylesAndOpensInAr() {
        val activity = start("P100")
        activity.awaitModel()
        val figure = activity.lastAttachedFigure!!
        // All three texts are compared as one list, so a failure shows every mismatch at once.
        assertEquals(listOf("Linea sofa", "Oak / Linen", "Oak"), listOf(R.id.txt_info_title, R.id.txt_subtitle, R.id.tv_style_select).map { activity.text(it) })
        assertNotNull(figure.productNode)
        assertEquals("P100", activity.getSharedPreferences(CasamiaConst.PREFERENCE_NAME, 0).getString("PRODUCT_CODES", null))

        val styles = activity.findViewById<RecyclerView>(R.id.rv_asset_style)!!
        assertEquals(2, styles.adapter!!.itemCount)
        // Position 1 is the second of the two styles, which carries the walnut texture the next
        // wait expects.
        styles.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        RestStandIn.waitFor { frameTexture(figure) == "https://contents.example/textures/walnut.png" }
        assertEquals("Walnut", activity.text(R.id.tv_style_select))

        activity.findViewById<View>(R.id.btn_go_ar)!!.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        // The pair checks the target class and request code 1 together.
        assertEquals(ARCustomActivity::class.java.name to 1, started.intent.component!!.className to started.requestCode)
        assertEquals("Linea sofa" to "s2", started.intent.getStringExtra("PRODUCT_NAME") to started.intent.getStringExtra("SELECTED_MODELING_STYLE"))
        // ASSET_INFO is a JSON string, so only the serialized asset_uuid field is matched.
        assertTrue(started.intent.getStringExtra("ASSET_INFO")!!.contains("\"asset_uuid\":\"a1\""))
    }

    @Test
    fun theNextOptionLoadsItsModelInItsStyle() {
        val activity = start("P100")
        activity.awaitModel()
        val first = activity.lastAttachedFigure

        activity.findViewById<View>(R.id.btn_style_right)!!.performClick()
        // Reference inequality (!==) requires a newly attached figure; the same figure with a
        // changed texture would not pass.
        RestStandIn.waitFor { activity.lastAttachedFigure !== first && frameTexture(activity.lastAttachedFigure!!) == "https://contents.example/textures/walnut.png" }
        assertEquals("Walnut / Linen", activity.text(R.id.txt_subtitle))
    }

    @Test
    fun aModelThatCannotBeFetchedLeavesTheOptionsUsable() {
        val activity = start("P100")
        activity.awaitModel()
        // With the server stopped, the next option's model fetch fails; the test passes once
        // isLoading clears despite that failure.
        ar.server.stop()

        activity.findViewById<View>(R.id.btn_style_right)!!.performClick()
        RestStandIn.waitFor { !activity.isLoading }
    }

    @Test
    fun aSetProductOffersItsModelsInTheSpinner() {
        // The spinner reports its selection after layout, as on a device, not at once with no view.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        // The finally block clears the property even if start or the wait throws, so later tests
        // get the default spinner behaviour.
        val activity = try {
            start("S200").also { it.awaitModel() }
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection")
        }

        val spinner = activity.findViewById<Spinner>(R.id.spinner)!!
        assertEquals(View.VISIBLE, spinner.visibility)
        assertEquals(listOf("Sofa", "Ottoman"), (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })
        assertEquals(true, CasamiaConst.setProduct)
    }

    @Test
    fun aSetEntryWithoutAssetDataLeavesTheSpinnerOnItsModels() {
        val option = ar.shop.data.getAsJsonObject("products").getAsJsonObject("S200").getAsJsonArray("option")[0].asJsonObject
        val assets = option.getAsJsonArray("onlineProductOptionAssets")
        // Puts an entry holding only assetId "a0" ahead of the option's existing assets, so the
        // first entry has no asset data.
        option.add("onlineProductOptionAssets", JsonArray().apply { add(JsonObject().apply { addProperty("assetId", "a0") }); addAll(assets) })
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        try {
            val activity = start("S200").also { it.awaitModel() }
            val spinner = activity.findViewById<Spinner>(R.id.spinner)!!
            // Even with the bare entry first, the spinner shows "Sofa" and item 0 stays enabled.
            assertEquals(listOf("Sofa", true), listOf(spinner.selectedItem, (spinner.adapter as ListAdapter).isEnabled(0)))

            spinner.setSelection(1)
            // Choosing index 1 must attach a figure for asset a2.
            RestStandIn.waitFor { activity.lastAttachedFigure!!.assetInfo!!.asset_uuid == "a2" }
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection")
        }
    }

    @Test
    fun aProductAnswerWithoutAProductKeepsTheAppRunning() {
        // The shop answers product N1 with a JSON null instead of an object.
        ar.shop.data.getAsJsonObject("products").add("N1", JsonNull.INSTANCE)

        // A null result from uncaughtIn means opening N1 raised no uncaught throwable.
        assertNull(ArStandIn.uncaughtIn { start("N1") })
    }

    @Test
    fun anUnknownProductShowsTheShopsAnswer() {
        start("X404")
        RestStandIn.waitFor { ShadowToast.getTextOfLatestToast() != null }

        // The toast must show the shop's notFound detail text word for word.
        assertEquals(ar.shop.data.getAsJsonObject("notFound").get("detail").asString, ShadowToast.getTextOfLatestToast())
    }
}
