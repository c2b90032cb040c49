package com.velmevia.sdk.arviewer.ar.manager

import com.velmevia.sdk.arviewer.model.network.UBAssetInfo
import com.velmevia.sdk.arviewer.model.network.UBCategory
import com.velmevia.sdk.arviewer.model.network.UBCategoryAsset
import com.velmevia.sdk.arviewer.model.network.UBStyleSet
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
    private val answers = ConcurrentHashMap<String, Any>()

    private fun answer(name: String): (Any) -> Unit = { answers[name] = it }

    @Test
    fun theCatalogueCallsAnswerWithContentUrlsAndMakers() {
        api.getAssetInfo("a1", answer("asset"), answer("asset"))
        api.getCategoryAssetList(null, arrayListOf(7), 0, 1000, answer("category"), answer("category"))
        api.getCategoryAssetList("LINEA", 0, 1000, answer("search"), answer("search"))
        api.getCategoryListAtAll(7, answer("subcategories"), answer("subcategories"))
        api.getSetList("LIVING", "NATURAL", answer("sets"), answer("sets"))
        RestStandIn.waitFor { answers.size == 5 }

        val asset = answers["asset"] as UBAssetInfo
        assertEquals("Casamia", asset.maker)
        assertEquals("https://contents.example/chips/walnut.png", asset.asset_styles[1].color_chip_path)
        val inCategory = (answers["category"] as List<*>).map { it as UBCategoryAsset }
        assertEquals(listOf("a1" to "https://contents.example/thumbs/a1-oak.png"), inCategory.map { it.asset_uuid to it.thumbnail_path })
        val found = (answers["search"] as List<*>).map { it as UBCategoryAsset }
        assertEquals(listOf("Sofa Linea" to "Casamia", "Ottoman Linea" to "-"), found.map { it.title to it.maker })
        assertEquals(listOf("Sofas"), (answers["subcategories"] as List<*>).map { (it as UBCategory).name })
        val sets = (answers["sets"] as List<*>).map { it as UBStyleSet }
        assertEquals(listOf("Linea living set" to "https://contents.example/thumbs/set1.png"), sets.map { it.title to it.thumbnail_path })
    }

    @Test
    fun anUnknownMaterialReachesTheFailureListener() {
        api.getMaterialInfo("m9", answer("material"), answer("failure"))
        RestStandIn.waitFor { answers.isNotEmpty() }

        assertEquals(mapOf("failure" to "onResponse Fail"), answers)
    }
}
