/*
 * Drives the figure load manager singleton against the served asset catalogue and content server,
 * and checks what reaches a LoadEvents listener: loaded figures, fail lines and the "finally total
 * succeeded failed" summary. Each test sets up its case by editing ar.vendor.data, the catalogue
 * JSON the server answers from, or by pointing a format's signed_url elsewhere. It then calls
 * loadFigure with an id, an id list or a parsed AssetInfo. Finally it blocks in await, which runs
 * the main looper until a matching line has been recorded.
 */
package com.velmevia.sdk.arviewer.ar.manager

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.ar.sceneform.rendering.Texture
import com.velmevia.sdk.arviewer.R
import com.velmevia.sdk.arviewer.common.UBEnums.ErrorCode
import com.velmevia.sdk.arviewer.model.network.AssetInfo
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import standin.VendorAssetServer
import testsupport.ArStandIn
import testsupport.LoadEvents
import testsupport.RestStandIn

@RunWith(RobolectricTestRunner::class)
class FigureLoadManagerTest {
    /**
     * The rule clears the manager singletons and asset caches before each test, so a second load
     * within one test is the only way to reach a saved file.
     */
    @get:Rule val ar = ArStandIn()
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun anAssetIdLoadsItsStyledFigureAndASecondLoadUsesTheSavedFile() {
        val first = LoadEvents()
        FigureLoadManager.getInstance(context).loadFigure("a1").setOnLoadListener(first)
        // The summary reads total, succeeded and failed: one figure asked for, one loaded, none
        // failed.
        assertEquals("finally 1 1 0", first.await("finally"))

        val figure = first.figures.single()
        assertEquals(listOf("s1", "s2"), figure.assetInfo!!.asset_styles.map { it.id })
        assertEquals("https://contents.example/thumbs/a1-oak.png", figure.ubAssetInfo!!.default_thumbnail_path)
        // The first submesh's baseColorMap shows which style was applied at load: the oak texture,
        // matching the oak thumbnail of the first style.
        val frame = figure.modelRenderable!!.getMaterial(0).getParameter("baseColorMap") as Texture
        assertEquals("https://contents.example/textures/oak.png", frame.source)

        val second = LoadEvents()
        FigureLoadManager.getInstance(context).loadFigure("a1").setOnLoadListener(second)
        assertEquals("finally 1 1 0", second.await("finally"))
        assertEquals(1, second.figures.size)
        // Across both loads the model is fetched by GET just once, and a HEAD request appears, so
        // the second load checks the saved file rather than downloading it again.
        assertEquals(1, ar.vendor.contentRequests.count { it == "GET models/sofa.obj" })
        assertTrue(ar.vendor.contentRequests.contains("HEAD models/sofa.obj"))
    }

    @Test
    fun aFailedDownloadReachesTheListenerWithItsCode() {
        // deepCopy leaves the served catalogue untouched; the edited copy is handed to loadFigure
        // directly instead of being looked up by id.
        val asset = ar.vendor.data.getAsJsonArray("assets")[0].asJsonObject.deepCopy()
        asset.getAsJsonArray("asset_formats")[0].asJsonObject.addProperty("signed_url", "https://contents.example/models/gone.obj")
        val events = LoadEvents()
        FigureLoadManager.getInstance(context).loadFigure(Gson().fromJson(asset, AssetInfo::class.java)).setOnLoadListener(events)

        // A load failure line carries the id, the error code and its description; the test expects
        // this download to fail under NOT_VALID_CONTENT_TYPE.
        assertEquals("fail a1 ${ErrorCode.NOT_VALID_CONTENT_TYPE.code} ${ErrorCode.NOT_VALID_CONTENT_TYPE.description}", events.await("fail"))
        assertEquals("finally 1 0 1", events.await("finally"))
        // Besides the listener calls, a failed load shows the error_fail_loading toast.
        assertEquals(context.getString(R.string.error_fail_loading), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anUnknownAssetFailsUnderItsIdLoadedAloneOrInAList() {
        val invalid = "fail zz ${ErrorCode.ASSET_INFO_INVALID.code} ${ErrorCode.ASSET_INFO_INVALID.description}"
        val alone = LoadEvents()
        FigureLoadManager.getInstance(context).loadFigure("zz").setOnLoadListener(alone)
        assertEquals(invalid, alone.await("fail"))

        // The loader and its downloader drop new work until their last batch reports, so without
        // this wait the list load would be dropped and its await would time out.
        RestStandIn.waitFor { !ar.loadBlocked() }
        val inList = LoadEvents()
        FigureLoadManager.getInstance(context).loadFigure(arrayListOf("zz")).setOnLoadListener(inList)
        assertEquals(invalid, inList.await("fail"))
    }

    @Test
    fun anAssetWithoutStylesLoadsAndALateResultCountsInNoLaterBatch() {
        // An empty asset_styles array gives the asset no styles at all.
        ar.vendor.data.getAsJsonArray("assets")[0].asJsonObject.add("asset_styles", JsonArray())
        val manager = FigureLoadManager.getInstance(context)
        // a failure reported after its batch was dispatched, as after a timeout
        manager.processChecker.fail()
        val events = LoadEvents()
        manager.loadFigure("a1").setOnLoadListener(events)

        // The earlier fail() must not count toward this load's batch: the summary stays one
        // loaded, none failed.
        assertEquals("finally 1 1 0", events.await("finally"))
        // With no styles, the default thumbnail path comes back empty, and the load still
        // succeeds.
        assertEquals("", events.figures.single().ubAssetInfo!!.default_thumbnail_path)
    }

    @Test
    fun anAssetInfoThatFailsAfterTheDownloadReachesTheListener() {
        val assets = ar.vendor.data.getAsJsonArray("assets")
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            // Every request to this server removes the first catalogue asset, then answers with
            // the model's bytes, an octet-stream type and an ETag.
            override fun dispatch(request: RecordedRequest): MockResponse {
                assets.remove(0) // the asset leaves the catalogue while its model downloads
                return MockResponse().setHeader("Content-Type", "application/octet-stream").setHeader("ETag", "\"e\"")
                    .setBody(Buffer().write(VendorAssetServer.CONTENTS.resolve("models/sofa.obj").toFile().readBytes()))
            }
        }
        assets[0].asJsonObject.getAsJsonArray("asset_formats")[0].asJsonObject.addProperty("signed_url", server.url("/sofa.obj").toString())
        val events = LoadEvents()
        FigureLoadManager.getInstance(context).loadFigure("a1").setOnLoadListener(events)

        // The download itself succeeds, but the asset is gone from the catalogue by then, so the
        // load fails with ASSET_INFO_INVALID.
        assertEquals("fail a1 ${ErrorCode.ASSET_INFO_INVALID.code} ${ErrorCode.ASSET_INFO_INVALID.description}", events.await("fail"))
        assertEquals("finally 1 0 1", events.await("finally"))
        server.shutdown()
    }
}
