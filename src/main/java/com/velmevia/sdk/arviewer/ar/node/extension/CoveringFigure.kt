/*
 * Covers a detected AR plane with a textured mesh and tracks its progress in coveringStatus.
 * attachFigure parents the figure and opens a preview. finishCoveredPlane then either loads a
 * material for plane covering or adds a wide collision plane for surveying an anchor. For plane
 * covering, updateRenderableDefinitionForPlane fills the shared vertices and triangleIndices from
 * an ARCore plane polygon, and updatePlaneRenderable turns them into a child node, so the first
 * must run before the second and both need planeMaterial from makeMaterial. setCoveringRenderable
 * instead covers a given outline at once through createRenderable, while material and texture
 * loads run as Sceneform futures.
 */
package com.velmevia.sdk.arviewer.ar.node.extension

import android.content.Context
import android.net.Uri
import android.util.Log

import com.google.ar.core.Anchor
import com.google.ar.core.Plane
import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.NodeParent
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.Material
import com.google.ar.sceneform.rendering.MaterialFactory
import com.google.ar.sceneform.rendering.ModelRenderable
import com.google.ar.sceneform.rendering.Renderable
import com.google.ar.sceneform.rendering.RenderableDefinition
import com.google.ar.sceneform.rendering.ShapeFactory
import com.google.ar.sceneform.rendering.Texture
import com.google.ar.sceneform.rendering.Vertex
import com.google.ar.sceneform.ux.TransformationSystem
import com.velmevia.sdk.arviewer.R
import com.velmevia.sdk.arviewer.ar.RenderableLoader
import com.velmevia.sdk.arviewer.ar.UBArFragment
import com.velmevia.sdk.arviewer.ar.behavior.FutureErrorHandler
import com.velmevia.sdk.arviewer.ar.core.UBUvRect
import com.velmevia.sdk.arviewer.ar.manager.ToastManager
import com.velmevia.sdk.arviewer.ar.node.Figure
import com.velmevia.sdk.arviewer.model.network.MaterialInfo

import java.util.ArrayList
import java.util.Objects
import java.util.concurrent.atomic.AtomicInteger

import kotlin.math.hypot

/**
 * The constructor's renderable goes to Figure; the covering meshes are added later as child nodes
 * of this figure.
 */
class CoveringFigure(val materialInfo: MaterialInfo?, renderable: ModelRenderable? = null) : Figure(null, renderable) {

    /**
     * Stages of covering: NONE until attachFigure, COVERED_PLANE while the preview is up, then
     * FINISHED for mode 0 or SURVEYING_ANCHOR for mode 1 from finishCoveredPlane.
     */
    enum class COVERING_STATUS {
        NONE,
        COVERED_PLANE,
        SURVEYING_ANCHOR,
        FINISHED,
    }

    /**
     * Changed only by attachFigure and finishCoveredPlane.
     */
    var coveringStatus: COVERING_STATUS = COVERING_STATUS.NONE

    /**
     * Non-null from attachFigure until finishCoveredPlane; while it is set, further attachFigure
     * calls do nothing.
     */
    private var previewNode: Node? = null

    /**
     * Created at most once, by finishCoveredPlane in mode 1, and parented to this figure.
     */
    var rootPlaneNode: AnchorNode? = null

    /**
     * Set by the first updatePlaneRenderable call that builds a renderable; later calls update
     * that renderable in place.
     */
    var planeNode: Node? = null

    /**
     * Set by makeMaterial only when it gets no outline, and cleared when a load fails; every plane
     * update returns early while it is null.
     */
    private var planeMaterial: Material? = null

    /**
     * Two rings of polygon vertices, outer ring first and inner ring second, written by
     * updateRenderableDefinitionForPlane and read by updatePlaneRenderable.
     */
    private val vertices = ArrayList<Vertex>()

    /**
     * Index triples into vertices, rebuilt together with them.
     */
    private val triangleIndices = ArrayList<Int>()

    /**
     * Replaced on each createRenderable call, so it holds the UV layout of the last outline
     * covered.
     */
    private var uvRect: UBUvRect = UBUvRect()

    /**
     * Builds the covering material from the material info and its texture maps.
     * With a non-empty vector list a covering node is created right away; otherwise the
     * material is kept for later plane updates.
     */
    private fun makeMaterial(context: Context, vectorList: List<Vector3>?, arFragment: UBArFragment?, callback: ((Boolean) -> Unit)? = null) {
        // The built covering renderable stays local; only the child node created below holds it.
        var renderable: ModelRenderable? = null

        // Without material info nothing loads and the callback is never invoked.
        materialInfo?.let {
            val materialData = materialInfo.data
            // The template model is loaded only for the material it carries: the transparent
            // variant when attr_transparent is true, the opaque one otherwise.
            val resId = if(materialData?.attr_transparent == true) {
                R.raw.dummy
            } else {
                R.raw.dummy_opaque
            }

            FutureErrorHandler.attachErrorHandler(
                ModelRenderable.builder().setSource(context, resId).build().thenAccept { mat ->
                    var material = mat.getMaterial(0).makeCopy()
                    // Cleared by any texture error handler below, and read once all four texture
                    // loads have been started.
                    var noError = true

                    // If data is null, no parameters are set and the callback is never invoked.
                    materialInfo.data?.run {
                        // Requires a diffuse color whose first three entries are read as red,
                        // green and blue; alpha is fixed at 1, and transparency comes from the
                        // opacity parameter.
                        val color = color_diffuse!!
                        material.setFloat4("baseColor", color[0], color[1], color[2], 1f)
                        material.setFloat("metallic", 0.0f)
                        material.setFloat("roughness", 1.0f)
                        material.setFloat("opacity", attr_opacity)
                        val repeats = map_attr_repeat
                        // Repeat factors apply only when exactly two values are given, X then Y;
                        // otherwise the material keeps its own repeat values.
                        if(repeats != null && repeats.size == 2) {
                            material.setFloat("textureRepeatX", repeats[0])
                            material.setFloat("textureRepeatY", repeats[1])
                        }

                        // Every texture map is its file name after the base URL. A figure without
                        // asset info takes the default base URL, as Figure does for one without a
                        // base URL.
                        val contentsBaseUrl = assetInfo?.contentsBaseUrl ?: "https://contents.example/"
                        val map_diffuse = this.map_diffuse
                        if (!map_diffuse.isNullOrEmpty()) {
                            val uri = Uri.parse(contentsBaseUrl + map_diffuse)
                            // Color and normal maps use mipmapped minification with repeat
                            // wrapping, so the texture tiles across the mesh by the repeat
                            // factors.
                            val sampler = Texture.Sampler.builder()
                                .setMinFilter(Texture.Sampler.MinFilter.LINEAR_MIPMAP_LINEAR)
                                .setMagFilter(Texture.Sampler.MagFilter.LINEAR)
                                .setWrapModeS(Texture.Sampler.WrapMode.REPEAT)
                                .setWrapModeT(Texture.Sampler.WrapMode.REPEAT)
                                .build()
                            // The map is bound to this same material copy whenever the load
                            // completes. On failure the loading error is shown if isShowAlert is
                            // set, and noError is cleared.
                            FutureErrorHandler.attachErrorHandler(
                                Texture.builder().setSource(context, uri).setSampler(sampler).build().thenAccept { texture ->
                                    material.setTexture("baseColorMap", texture)
                                },
                                { throwable ->
                                    if(this@CoveringFigure.isShowAlert) {
                                        ToastManager.show(context, R.string.error_fail_loading)
                                    }
                                    noError = false
                                    return@attachErrorHandler null
                                }
                            )
                        }

                        val map_normal = this.map_normal
                        if (!map_normal.isNullOrEmpty()) {
                            val uri = Uri.parse(contentsBaseUrl + map_normal)
                            val sampler = Texture.Sampler.builder()
                                .setMinFilter(Texture.Sampler.MinFilter.LINEAR_MIPMAP_LINEAR)
                                .setMagFilter(Texture.Sampler.MagFilter.LINEAR)
                                .setWrapModeS(Texture.Sampler.WrapMode.REPEAT)
                                .setWrapModeT(Texture.Sampler.WrapMode.REPEAT)
                                .build()
                            // Same pattern as the color map, bound to normalMap.
                            FutureErrorHandler.attachErrorHandler(
                                Texture.builder()
                                    .setSource(context, uri)
                                    .setSampler(sampler)
                                    .build().thenAccept { texture ->
                                        material.setTexture("normalMap", texture)
                                    },
                                { throwable ->
                                    if(this@CoveringFigure.isShowAlert) {
                                        ToastManager.show(context, R.string.error_fail_loading)
                                    }
                                    noError = false
                                    return@attachErrorHandler null
                                }
                            )
                        }

                        val map_metalness = this.map_metalness
                        if (!map_metalness.isNullOrEmpty()) {
                            val uri = Uri.parse(contentsBaseUrl + map_metalness)
                            // Metalness and roughness maps use plain linear minification without
                            // mipmaps.
                            val sampler = Texture.Sampler.builder()
                                .setMinFilter(Texture.Sampler.MinFilter.LINEAR)
                                .setMagFilter(Texture.Sampler.MagFilter.LINEAR)
                                .setWrapModeS(Texture.Sampler.WrapMode.REPEAT)
                                .setWrapModeT(Texture.Sampler.WrapMode.REPEAT)
                                .build()
                            // Same pattern, bound to metallicMap.
                            FutureErrorHandler.attachErrorHandler(
                                Texture.builder().setSource(context, uri).setSampler(sampler).build().thenAccept { texture ->
                                    material.setTexture("metallicMap", texture)
                                },
                                { throwable ->
                                    if(this@CoveringFigure.isShowAlert) {
                                        ToastManager.show(context, R.string.error_fail_loading)
                                    }
                                    noError = false
                                    return@attachErrorHandler null
                                }
                            )
                        }

                        val map_roughness = this.map_roughness
                        if (!map_roughness.isNullOrEmpty()) {
                            val uri = Uri.parse(contentsBaseUrl + map_roughness)
                            val sampler = Texture.Sampler.builder()
                                .setMinFilter(Texture.Sampler.MinFilter.LINEAR)
                                .setMagFilter(Texture.Sampler.MagFilter.LINEAR)
                                .setWrapModeS(Texture.Sampler.WrapMode.REPEAT)
                                .setWrapModeT(Texture.Sampler.WrapMode.REPEAT)
                                .build()
                            // Same pattern, bound to roughnessMap.
                            FutureErrorHandler.attachErrorHandler(
                                Texture.builder().setSource(context, uri).setSampler(sampler).build().thenAccept { texture ->
                                    material.setTexture("roughnessMap", texture)
                                },
                                { throwable ->
                                    if(this@CoveringFigure.isShowAlert) {
                                        ToastManager.show(context, R.string.error_fail_loading)
                                    }
                                    noError = false
                                    return@attachErrorHandler null
                                }
                            )
                        }

                        // A null or empty list keeps the material for plane covering and reports
                        // false; a non-empty one is meshed now with this material and reports
                        // true.
                        if(noError) {
                            if(vectorList.isNullOrEmpty()) {
                                // Keep the material for later plane updates.
                                planeMaterial = material

                                callback?.invoke(false)
                            } else {
                                // Cover the given outline right away.
                                renderable = createRenderable(vectorList, material)
                                renderable?.isShadowCaster = false
                                renderable?.isShadowReceiver = false
                                // No field keeps this node, so it can be reached only through this
                                // figure's children.
                                val node = Node()
                                node.parent = this@CoveringFigure
                                node.renderable = renderable

                                callback?.invoke(true)
                            }
                        } else {
                            // A texture failure also drops any material kept earlier, which stops
                            // later plane updates.
                            planeMaterial = null
                        }
                    }
                },
                { throwable ->
                    planeMaterial = null
                    // A failed template load clears the kept material as well, and the callback is
                    // not invoked.
                    return@attachErrorHandler null
                }
            )
        }
    }

    /**
     * Covers the given outline right away; with an empty list it only keeps the material for plane
     * updates and reports false.
     */
    fun setCoveringRenderable(context: Context, vectorList: List<Vector3>, ubArFragment: UBArFragment, callback: ((Boolean) -> Unit)? = null) {
        makeMaterial(context, vectorList, ubArFragment, callback)
    }

    /**
     * Meshes a flat outline: UBUvRect supplies each vertex's position, its UV and the triangle
     * indices, every normal points down, and all triangles form one submesh with the given
     * material.
     */
    fun createRenderable(vectorList: List<Vector3>, material: Material): ModelRenderable? {
        uvRect = UBUvRect()
        uvRect.calculateUv(vectorList)
        uvRect.calculateTriangleIndices(vectorList)

        val newUvVectorList = uvRect.uvVectorList

        val newVertices = ArrayList<Vertex>()
        newUvVectorList.forEach {
            newVertices.add(Vertex.builder()
                .setPosition(it.position)
                .setNormal(Vector3.down())
                .setUvCoordinate(it.uvCoord)
                .build()
            )
        }

        val newTriangleIndices = uvRect.triangleIndices

        val submesh = RenderableDefinition.Submesh.builder()
            .setTriangleIndices(newTriangleIndices)
            .setMaterial(material)
            .build()

        val definition = RenderableDefinition.builder()
            .setVertices(newVertices)
            .setSubmeshes(listOf(submesh))
            .build()

        var builder =
            ModelRenderable.builder()
                .setSource(definition)
        var renderable: ModelRenderable? = null
        try {
            // get() blocks until the build completes; any failure is swallowed and null is
            // returned, so callers must accept a null renderable.
            renderable = builder.build().get()
        } catch (ignored: Exception) {
        }
        return renderable
    }

    /**
     * Turns the vertices and triangleIndices from the last updateRenderableDefinitionForPlane call
     * into a mesh; does nothing while planeMaterial is null.
     */
    fun updatePlaneRenderable() {
        planeMaterial?.let { material ->
            val submesh = RenderableDefinition.Submesh.builder()
                .setName("planeName")
                .setTriangleIndices(triangleIndices)
                .setMaterial(material)
                .build()

            val definition = RenderableDefinition.builder()
                .setVertices(vertices)
                .setSubmeshes(listOf(submesh))
                .build()

            var builder =
                ModelRenderable.builder()
                    .setSource(definition)
            var renderable: Renderable? = null
            try {
                // Blocks on the build; a failure leaves renderable null.
                renderable = builder.build().get()
            } catch (ignored: Exception) {
            }

            // Only the first update that builds a renderable creates the child node. Later updates
            // reuse it.
            if (planeNode == null) {
                // If the first build fails, no node is created and the next call tries again.
                renderable ?: return
                renderable?.isShadowCaster = false
                renderable?.isShadowReceiver = false
                planeNode = Node().apply {
                    parent = this@CoveringFigure
                    this.renderable = renderable
                }
            } else {
                // Later updates rewrite the existing renderable from the new definition instead of
                // making a new node; requireNonNull throws if the plane node has no renderable.
                Objects.requireNonNull(planeNode?.renderable)?.updateFromDefinition(
                    definition
                )
                planeNode?.renderable = planeNode?.renderable
            }
        }
    }

    /**
     * Rebuilds the plane vertices and triangle indices from the plane polygon.
     */
    fun updateRenderableDefinitionForPlane(plane: Plane): Boolean {
        // Returns false without touching the mesh data when no plane material is loaded.
        planeMaterial?: return false

        var isUpdated = false

        val polygon = plane.polygon
        // The polygon buffer is read from its current position, so it is rewound before the first
        // pass.
        polygon.rewind()
        // For example, a limit of 8 floats gives 4 vertices.
        val vertexCount = polygon.limit() / 2 // each vertex is 2 floats (x, z)

        // An empty polygon returns false and leaves the previous mesh data in place.
        if (vertexCount != 0) {
            vertices.clear()
            // Two rings give 2n vertices; n-2 fan triangles plus 2n edge triangles give exactly
            // the reserved index count.
            vertices.ensureCapacity(vertexCount * 2)
            val facetCount = vertexCount - 2
            triangleIndices.clear()
            triangleIndices.ensureCapacity(facetCount * 3 + vertexCount * 6)

            val normal = Vector3.up()
            // Outer ring: the polygon as given.
            val polygonVectorList = ArrayList<Vector3>()
            while (polygon.hasRemaining()) {
                val x = polygon.get()
                val z = polygon.get()
                // Vertices are relative to the center pose's position.
                polygonVectorList.add(Vector3(x, 0f, z))
            }
            // Rewound again so the same points can be read for the inner ring.
            polygon.rewind()
            // Inner ring: the polygon pulled toward its center.
            while (polygon.hasRemaining()) {
                val x = polygon.get()
                val z = polygon.get()
                // Distance of the point from the plane center in the x-z plane.
                val w = hypot(x.toDouble(), z.toDouble()).toFloat()
                val inset: Float
                if (w == 0.0f) {
                    inset = 0.8f
                } else {
                    // Points at least 1 m out move 0.2 m toward the center, and nearer points are
                    // scaled to 80%. For w = 2, 0.2/2 = 0.1 and the inset is 0.9, so the point
                    // moves from 2 to 1.8. For w = 0.5 the cap gives 0.8, so the point moves to
                    // 0.4.
                    inset = 1.0f - Math.min(0.2f / w, 0.2f)
                }
                polygonVectorList.add(Vector3(x * inset, 0f, z * inset))
            }

            // The indices below assume uvVectorList keeps the order of polygonVectorList: outer
            // ring at 0..n-1 and inner ring at n..2n-1. The vertex normals come from UBUvRect.
            val uv = UBUvRect()
            uv.calculateUv(polygonVectorList)
            uv.uvVectorList.forEach {
                vertices.add(
                    Vertex.builder()
                        .setPosition(it.position)
                        .setNormal(it.normal)
                        .setUvCoordinate(it.uvCoord)
                        .build()
                )
            }

            // Triangle fan over the inner ring.
            for (i in 0 until vertexCount - 2) {
                // Each triangle shares inner vertex n; for n = 4 this gives (4,5,6) and (4,6,7).
                // With fewer than 3 vertices there are no fan triangles.
                triangleIndices.add(vertexCount)
                triangleIndices.add(vertexCount + i + 1)
                triangleIndices.add(vertexCount + i + 2)
            }

            // Quads joining the outer ring to the inner ring.
            for (i in 0 until vertexCount) {
                // The last edge wraps to the first vertex: for n = 4 and i = 3, e is 0, giving
                // (3,0,7) and (7,0,4).
                val e = (i + 1) % vertexCount
                triangleIndices.add(0 + i)
                triangleIndices.add(0 + e)
                triangleIndices.add(vertexCount + i)
                triangleIndices.add(vertexCount + i)
                triangleIndices.add(0 + e)
                triangleIndices.add(vertexCount + e)
            }

            isUpdated = true
        }

        return isUpdated
    }

    /**
     * Acts only while no preview exists. It creates a preview node that is not parented here,
     * marks previewing, stores the anchor, attaches this figure under nodeParent and moves to
     * COVERED_PLANE.
     */
    override fun attachFigure(context: Context, anchor: Anchor?, transformationSystem: TransformationSystem, nodeParent: NodeParent) {
        if (previewNode == null) {
            previewNode = createPreviewNode(context)
            isPreviewing = true

            this.anchor = anchor

            this.setParent(nodeParent)

            coveringStatus = COVERING_STATUS.COVERED_PLANE
        }
    }

    /**
     * Ends covering. Mode 0 loads the material for the plane; mode 1 creates the
     * root plane node used for surveying the anchor.
     */
    fun finishCoveredPlane(context: Context, coveringMode: Int) {
        // Removing the preview also lets a later attachFigure call run again.
        previewNode?.also {node ->
            node.renderable = null
            node.parent = null
            previewNode = null
        }

        // Mode 0 passes an empty list, so makeMaterial keeps the material for plane updates, and
        // no callback is given. Modes other than 0 and 1 only remove the preview.
        if (coveringMode == 0) {
            coveringStatus = COVERING_STATUS.FINISHED

            makeMaterial(context, ArrayList(), null)
        } else if(coveringMode == 1 && rootPlaneNode == null) {
            val planeNode = makeRootPlaneNode(context).also {
                it.parent = this
            }
            rootPlaneNode = planeNode
            coveringStatus = COVERING_STATUS.SURVEYING_ANCHOR
        }
    }

    private fun createPreviewNode(context: Context): Node {
        val previewNode = Node()
        previewNode.name = "previewNode_" + AtomicInteger().getAndIncrement().toString()
        return previewNode
    }

    /**
     * Creates a large transparent anchor node whose collision shape catches taps.
     */
    private fun makeRootPlaneNode(context: Context): AnchorNode {
        val node = AnchorNode()
        node.name = "coveredPlaneNode_" + AtomicInteger().getAndIncrement().toString()

        // The node is returned at once. Its collision shape is set only after the texture and
        // material finish loading, and it has none if the texture fails.
        FutureErrorHandler.attachErrorHandler(
             Texture.builder().setSource(context, R.drawable.transparent).build().thenAccept { texture: Texture ->
                 RenderableLoader.loadMaterial(
                     MaterialFactory.makeTransparentWithTexture(context, texture)) {
                         material: Material ->

                     val renderable = ShapeFactory.makeCube(Vector3(10f, 0.001f, 10f), Vector3.zero(), material)

                     // These parameters are set after the cube is made, on the same material
                     // object the cube uses.
                     material.setFloat("metallic", 0.0f)
                     material.setFloat("roughness", 1.0f)
                     material.setFloat("reflectance", 0.0f)

                     // Keep only the collision shape of the cube, not its rendering.
                     node.renderable = renderable
                     node.collisionShape = node.collisionShape
                     node.renderable = null
                     renderable.isShadowCaster = false
                     renderable.isShadowReceiver = false
                     renderable.renderPriority = 0
                 }
            },
             { throwable ->
                 Log.e("ARViewer", "PlaneNode Texture make Failed.")
                 return@attachErrorHandler null
            }
        )

        return node
    }
}
