/*
 * Calls each catalogue method of UBAssetApiManager against the served asset API and checks the
 * parsed models, plus the text built by the include query classes. Every API method takes a
 * success and a failure callback. answer(name) builds one that stores whatever it receives under
 * name in the concurrent map answers. A test passes the same callback for both, then tells the
 * outcome apart by the stored value's type. Answers arrive from other threads, so tests poll the
 * map with RestStandIn.waitFor, which also runs the main looper.
 */
package com.velmevia.sdk.arviewer.ar.manager

import com.google.gson.JsonParser
import com.velmevia.sdk.arviewer.model.network.UBAssetInfo
import com.velmevia.sdk.arviewer.model.network.UBCategory
import com.velmevia.sdk.arviewer.model.network.UBCategoryAsset
import com.velmevia.sdk.arviewer.model.network.UBStyleSet
import com.velmevia.sdk.arviewer.model.query.IncludeRequiredQueryData
import com.velmevia.sdk.arviewer.model.query.base.UBQueryAttributesData
import com.velmevia.sdk.arviewer.model.query.base.UBQueryIncludeData
import com.velmevia.sdk.arviewer.model.query.base.UBQueryJoinData
import com.velmevia.sdk.arviewer.model.query.base.UBQueryOrderData
import com.velmevia.sdk.arviewer.model.query.base.UBQueryWhereData
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.ArStandIn
import testsupport.RestStandIn
import java.util.concurrent.ConcurrentHashMap

@RunWith(RobolectricTestRunner::class)
class UBAssetApiManagerTest {
    @get:Rule val ar = ArStandIn()
    private val api = UBAssetApiManager(RuntimeEnvironment.getApplication())
    /**
     * A concurrent map, because callbacks write to it from other threads while the test thread
     * polls it.
     */
    private val answers = ConcurrentHashMap<String, Any>()

    private fun answer(name: String): (Any) -> Unit = { answers[name] = it }

    @Test
    fun theCatalogueCallsAnswerWithContentUrlsAndMakers() {
        api.getAssetInfo("a1", answer("asset"), answer("asset"))
        api.getCategoryAssetList(null, arrayListOf(7), 0, 1000, answer("category"), answer("category"))
        api.getCategoryAssetList("LINEA", 0, 1000, answer("search"), answer("search"))
        api.getCategoryListAtAll(7, answer("subcategories"), answer("subcategories"))
        api.getSetList("LIVING", "NATURAL", answer("sets"), answer("sets"))
        api.getCategoryList(arrayListOf(7), answer("categories"), answer("categories"))
        // The six calls store under six distinct names, so six keys means every call has answered;
        // two answers under the same name would still count as one key.
        RestStandIn.waitFor { answers.size == 6 }

        val asset = answers["asset"] as UBAssetInfo
        assertEquals("Casamia", asset.maker)
        // Style chip paths come back as full content-server URLs; the second style is the walnut
        // one.
        assertEquals("https://contents.example/chips/walnut.png", asset.asset_styles[1].color_chip_path)
        val inCategory = (answers["category"] as List<*>).map { it as UBCategoryAsset }
        assertEquals(listOf("a1" to "https://contents.example/thumbs/a1-oak.png"), inCategory.map { it.asset_uuid to it.thumbnail_path })
        val found = (answers["search"] as List<*>).map { it as UBCategoryAsset }
        // The second search result has no maker in the data and is expected to show "-" instead.
        assertEquals(listOf("Sofa Linea" to "Casamia", "Ottoman Linea" to "-"), found.map { it.title to it.maker })
        assertEquals(listOf("Sofas"), (answers["subcategories"] as List<*>).map { (it as UBCategory).name })
        val category = (answers["categories"] as List<*>).map { it as UBCategory }.first()
        // Both a category's thumbnail and its first subcategory's thumbnail resolve to
        // content-server URLs.
        assertEquals(listOf("https://contents.example/thumbs/c7.png", "https://contents.example/thumbs/c71.png"),
            listOf(category.thumbnail_path, category.subcategories!![0].thumbnail_path))
        val sets = (answers["sets"] as List<*>).map { it as UBStyleSet }
        assertEquals(listOf("Linea living set" to "https://contents.example/thumbs/set1.png"), sets.map { it.title to it.thumbnail_path })
    }

    @Test
    fun aSetListNamesEachAssetSetOnce() {
        // One new style entry is appended to each of the first two master codes, each under a new
        // asset set id.
        val codes = ar.vendor.data.getAsJsonArray("master-codes")
        codes[0].asJsonObject.getAsJsonArray("asset_set_interior_styles")
            .add(JsonParser.parseString("""{"id": "st3", "asset_set_id": "set2", "asset_set": {"title": "Linea dining set"}}"""))
        codes[1].asJsonObject.getAsJsonArray("asset_set_interior_styles")
            .add(JsonParser.parseString("""{"id": "st4", "asset_set_id": "set3", "asset_set": {"title": "Linea reading set"}}"""))
        api.getSetList("LIVING", "NATURAL", answer("sets"), answer("sets"))
        RestStandIn.waitFor { answers.isNotEmpty() }

        // One entry per asset set, in served order: the two added sets follow the one already
        // served.
        assertEquals(listOf("st2", "st3", "st4"), (answers["sets"] as List<*>).map { (it as UBStyleSet).id })
    }

    @Test
    fun emptyQueryPartsAddNoSeparators() {
        val thumbnails = UBQueryIncludeData().apply {
            includeKeyName = "asset_set_thumbnails"
            qWhere = UBQueryWhereData()
            qJoin = UBQueryJoinData().apply { join = true }
            subIncludeData = arrayListOf()
            qOrder = UBQueryOrderData()
        }
        val styles = IncludeRequiredQueryData().apply {
            includeKeyName = "asset_styles"
            qRequired = false
            qAttributes = UBQueryAttributesData()
            qWhere = UBQueryWhereData()
            qOrder = UBQueryOrderData()
        }

        // An empty where or order part adds neither text nor a comma. An empty sub-include list
        // still writes "include": {} after the join flag.
        assertEquals("\"asset_set_thumbnails\" : {\"join\" : true,\"include\": {}}", thumbnails.getQueryIncludeString())
        // With every other part empty, only the required flag is written.
        assertEquals("\"asset_styles\" : {\"required\": false}", styles.getQueryIncludeString())
    }

    @Test
    fun anUnknownMaterialReachesTheFailureListener() {
        api.getMaterialInfo("m9", answer("material"), answer("failure"))
        RestStandIn.waitFor { answers.isNotEmpty() }

        // An unknown material id reaches only the failure callback, with the message "onResponse
        // Fail"; the success callback never stores anything.
        assertEquals(mapOf("failure" to "onResponse Fail"), answers)
    }
}
