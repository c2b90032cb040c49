/*
 * Checks that the textures placed on a loaded figure, or on a plane covered by a material, are
 * fetched from content-server URLs. texture(figure, submesh) reads the source of that submesh's
 * baseColorMap texture, or null if none is set. The style test loads asset a1 through the figure
 * load manager and switches it to style s2. The plane test builds a CoveringFigure from a parsed
 * MaterialInfo and renders it onto a plane. Texture work finishes asynchronously, so each wait
 * polls until the expected texture is visible.
 */
package com.velmevia.sdk.arviewer.ar.node

import com.google.ar.core.Plane
import com.google.ar.core.Pose
import com.google.ar.sceneform.rendering.Texture
import com.google.gson.Gson
import com.velmevia.sdk.arviewer.ar.manager.FigureLoadManager
import com.velmevia.sdk.arviewer.ar.node.extension.CoveringFigure
import com.velmevia.sdk.arviewer.model.network.MaterialInfo
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.ArStandIn
import testsupport.LoadEvents
import testsupport.RestStandIn

@RunWith(RobolectricTestRunner::class)
class FigureTest {
    @get:Rule val ar = ArStandIn()
    private val context = RuntimeEnvironment.getApplication()

    private fun texture(figure: Figure, submesh: Int) =
        (figure.modelRenderable!!.getMaterial(submesh).getParameter("baseColorMap") as Texture?)?.source

    @Test
    fun aStyleChangeSwapsTheTexturesFromTheContentServer() {
        val events = LoadEvents()
        FigureLoadManager.getInstance(context).loadFigure("a1", null, false).setOnLoadListener(events)
        // Waiting for the finally line means the load batch has reported before the style change
        // starts.
        events.await("finally")
        val figure = events.figures.single()
        val finished = ArrayList<String>()

        figure.setStyle(context, "s2", false, object : Figure.OnStyleChangeListener {
            override fun onFinish() { finished.add("finish") }
            override fun onFail() { finished.add("fail") }
            override fun onProgress(percent: Int) {}
        })
        // The wait needs both the callback and a changed first texture, so the assertions run only
        // once the swap can be seen.
        RestStandIn.waitFor { finished.isNotEmpty() && texture(figure, 0) != "https://contents.example/textures/oak.png" }

        assertEquals(listOf("finish"), finished)
        assertEquals("s2", figure.selectedStyleId)
        // Style s2 sets walnut on the first submesh and linen on the second, so a style can give
        // each submesh its own texture.
        assertEquals("https://contents.example/textures/walnut.png", texture(figure, 0))
        assertEquals("https://contents.example/textures/linen.png", texture(figure, 1))
    }

    @Test
    fun aCoveredPlaneTakesItsTextureFromTheContentServer() {
        // map_diffuse is a relative path; the test expects it resolved against the content server.
        val material = Gson().fromJson("{\"data\":{\"map_diffuse\":\"textures/oak.png\",\"color_diffuse\":[1,1,1]}}", MaterialInfo::class.java)
        val figure = CoveringFigure(material)
        val plane = Plane(Plane.Type.HORIZONTAL_UPWARD_FACING, Pose.IDENTITY, floatArrayOf(-1f, -1f, 1f, -1f, 1f, 1f))
        figure.finishCoveredPlane(context, 0)
        // updateRenderableDefinitionForPlane is polled until it returns true, after
        // finishCoveredPlane has started preparing the material.
        RestStandIn.waitFor { figure.updateRenderableDefinitionForPlane(plane) }
        figure.updatePlaneRenderable()
        val node = figure.planeNode!!
        RestStandIn.waitFor { node.renderable!!.getMaterial(0).getParameter("baseColorMap") != null }
        // The plane node's material carries the oak texture from the relative map_diffuse path.
        assertEquals("https://contents.example/textures/oak.png", (node.renderable!!.getMaterial(0).getParameter("baseColorMap") as Texture).source)
    }
}
