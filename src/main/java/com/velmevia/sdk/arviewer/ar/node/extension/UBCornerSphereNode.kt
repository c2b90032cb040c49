/*
 * Builds a corner marker for a box-shaped figure: three size lines for width, height and depth run
 * from one corner. In AR mode it also adds a camera-facing sphere at that corner and three spheres
 * at the far ends of the lines. The constructor picks line lengths and offsets from the direction
 * type, adds the lines, loads the sphere renderables asynchronously in AR mode, then rotates the
 * whole node about the up axis so one local layout fits each corner. The hide and show methods act
 * only on the lines and only outside AR mode, onUpdated turns the spheres toward the camera each
 * frame, and detach releases every child and nulls the fields.
 */
package com.velmevia.sdk.arviewer.ar.node.extension

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.google.ar.sceneform.Camera
import com.google.ar.sceneform.FrameTime
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.DpToMetersViewSizer
import com.google.ar.sceneform.rendering.ViewRenderable
import com.velmevia.sdk.arviewer.R
import com.velmevia.sdk.arviewer.ar.RenderableLoader
import com.velmevia.sdk.arviewer.ar.node.base.UBBaseNode
import com.velmevia.sdk.arviewer.common.UBEnums
import java.util.function.Consumer

class UBCornerSphereNode(
    val context: Context,
    val camera: Camera? = null,
    val directionType: UBEnums.FigureSphereDirectionType,
    val position: Vector3,
    val outPosition: Vector3,
    val sizeVector: Vector3,
    val isARMode: Boolean = true,
    val offsetRatio: Float = 0.07f,
) : UBBaseNode(camera) {

    // 구 node
    private var sphereNode: UBBaseNode? = null
    /**
     * End spheres sit at the far end of each line; all three share one renderable once loading
     * finishes.
     */
    private var sphereOutWidthNode: UBBaseNode? = null
    private var sphereOutHeightNode: UBBaseNode? = null
    private var sphereOutDepthNode: UBBaseNode? = null

    /**
     * Lines are created in both modes and are the only children the hide and show methods touch.
     */
    private var widthLine: UBSizeLineNode? = null
    private var heightLine: UBSizeLineNode? = null
    private var depthLine: UBSizeLineNode? = null


    init {

        // These defaults stay in effect only for direction types not matched below.
        var offsetSizeX: Float = sizeVector.x
        var offsetSizeZ: Float = sizeVector.z
        val offsetWidthOffsetZ: Float
        val offsetHeightOffsetX: Float
        // TL and BR use x as width and z as depth, while TR and BL swap them because that node is
        // turned by 90 or -90 degrees, so local x runs along the figure's z. Either way the height
        // offset comes from sizeVector.x and the width offset from sizeVector.z; e.g. size (1, h,
        // 2) with ratio 0.07 gives a height-line x of -0.07 and a width-line z of -0.14, used only
        // in non-AR mode.
        when (directionType) {
            UBEnums.FigureSphereDirectionType.DIRECTION_TL, UBEnums.FigureSphereDirectionType.DIRECTION_BR -> {
                offsetSizeX = sizeVector.x
                offsetSizeZ = sizeVector.z
                offsetHeightOffsetX = offsetSizeX * offsetRatio * -1
                offsetWidthOffsetZ = offsetSizeZ * offsetRatio * -1
            }

            UBEnums.FigureSphereDirectionType.DIRECTION_TR, UBEnums.FigureSphereDirectionType.DIRECTION_BL -> {
                offsetSizeX = sizeVector.z
                offsetSizeZ = sizeVector.x
                offsetHeightOffsetX = offsetSizeZ * offsetRatio * -1
                offsetWidthOffsetZ = offsetSizeX * offsetRatio * -1
            }

            else -> {
                // Any other direction keeps the unswapped sizes and uses a fixed offset of 1 on
                // both axes.
                offsetWidthOffsetZ = 1f
                offsetHeightOffsetX = 1f
            }
        }

        //width
        widthLine = UBSizeLineNode(
            context,
            camera,
            offsetSizeX,
            if (isARMode) Vector3(offsetSizeX / 2, 0f, 0f) else Vector3(offsetSizeX / 2, 0f, offsetWidthOffsetZ),
            UBEnums.FigureSizeLabelType.WIDTH,
            isARMode,
            sizeVector
        )
        //height
        heightLine = UBSizeLineNode(
            context,
            camera,
            sizeVector.y,
            if (isARMode) Vector3(0f, sizeVector.y / 2, 0f) else Vector3(offsetHeightOffsetX, sizeVector.y / 2, offsetWidthOffsetZ),
            UBEnums.FigureSizeLabelType.HEIGHT,
            isARMode,
            sizeVector
        )
        //depth
        depthLine = UBSizeLineNode(
            context,
            camera,
            offsetSizeZ,
            if (isARMode) Vector3(0f, 0f, offsetSizeZ / 2) else Vector3(offsetHeightOffsetX, 0f, offsetSizeZ / 2),
            UBEnums.FigureSizeLabelType.DEPTH,
            isARMode,
            sizeVector
        )

        // The node takes its corner's direction value as its name; the AR centre sphere gets the
        // same name.
        name = directionType.value
        localPosition = position

        // Each line sits at half its length along its axis, so it spans from the corner to the end
        // point.
        addChild(widthLine)
        addChild(heightLine)
        addChild(depthLine)


        if (isARMode) {
            // Spheres exist only in AR mode, so in non-AR mode these fields stay null and
            // onUpdated and detach skip them.
            sphereNode = UBBaseNode(camera).apply {
                this.name = directionType.value
            }


            var sphereRenderable: ViewRenderable? = null
            // At 100000 dp per metre the layout renders at a very small world size, centred on the
            // node.
            ViewRenderable.builder()
                .setView(context, R.layout.material_sphere)
                .setHorizontalAlignment(ViewRenderable.HorizontalAlignment.CENTER)
                .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)
                .setSizer(DpToMetersViewSizer(100000))
                .build()
                .let {
                    // Loading is asynchronous, so the renderable may arrive after the constructor
                    // returns; the node is added as a child below whether or not it has loaded.
                    RenderableLoader.load(it, Consumer {
                        sphereRenderable = it

                        sphereRenderable?.isShadowCaster = false
                        sphereRenderable?.isShadowReceiver = false
                        // Shadows are switched off so the marker neither casts nor receives them.
                        sphereRenderable?.renderPriority = 7

                        sphereNode?.apply {
                            renderable = sphereRenderable
                            localPosition = Vector3(0f, 0f, 0f)
                        }
                    })
                }

            sphereOutHeightNode = UBBaseNode(camera)
            sphereOutWidthNode = UBBaseNode(camera)
            sphereOutDepthNode = UBBaseNode(camera)


            var renderable: ViewRenderable? = null
            // End spheres inflate the same layout but hide its iv_sphere_out image before building
            // the renderable.
            val outerSphereView = LayoutInflater.from(context).inflate(R.layout.material_sphere, null, false)
            outerSphereView.findViewById<ImageView>(R.id.iv_sphere_out)?.apply {
                visibility = View.GONE
            }

            ViewRenderable.builder()
                .setView(context, outerSphereView)
                .setHorizontalAlignment(ViewRenderable.HorizontalAlignment.CENTER)
                .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)
                .setSizer(DpToMetersViewSizer(100000))
                .build()
                .let {
                    // One loaded renderable is set on all three end nodes, placed at (0, y, 0),
                    // (offsetSizeX, 0, 0) and (0, 0, offsetSizeZ), the same lengths the lines use.
                    RenderableLoader.load(it, Consumer {
                        renderable = it

                        renderable?.isShadowCaster = false
                        renderable?.isShadowReceiver = false
                        renderable?.renderPriority = 7

                        sphereOutHeightNode?.apply {
                            setRenderable(renderable)
                            localPosition = Vector3(0f, sizeVector.y, 0f)
                        }
                        sphereOutWidthNode?.apply {
                            setRenderable(renderable)
                            localPosition = Vector3(offsetSizeX, 0f, 0f)
                        }
                        sphereOutDepthNode?.apply {
                            setRenderable(renderable)
                            localPosition = Vector3(0f, 0f, offsetSizeZ)
                        }
                    })
                }

            addChild(sphereNode)
            addChild(sphereOutHeightNode)
            addChild(sphereOutWidthNode)
            addChild(sphereOutDepthNode)
        }

        // 회전
        localRotation = Quaternion.axisAngle(
            Vector3.up(), when (directionType) {
                // TL turns 180 degrees, TR 90, BL -90, and BR or any other type stays at 0, so the
                // local +x and +z axes point along the box edges from that corner.
                UBEnums.FigureSphereDirectionType.DIRECTION_TL -> {
                    180f
                }

                UBEnums.FigureSphereDirectionType.DIRECTION_TR -> {
                    90f
                }

                UBEnums.FigureSphereDirectionType.DIRECTION_BL -> {
                    -90f
                }

                else -> {
                    0f
                }
            }
        )
        // In non-AR mode the lines start hidden. In AR mode the node starts disabled, and
        // onUpdated does nothing until something enables it.
        if (!isARMode) {
            hideDirect()
        } else {
            this.isEnabled = false
        }
    }

    /**
     * Only the child nodes are detached and released; afterwards every hide and show call becomes
     * a no-op through the null-safe calls.
     */
    override fun detach() {
        sphereNode?.detach()
        sphereOutHeightNode?.detach()
        sphereOutWidthNode?.detach()
        sphereOutDepthNode?.detach()
        widthLine?.detach()
        heightLine?.detach()
        depthLine?.detach()


        sphereNode = null
        sphereOutHeightNode = null
        sphereOutWidthNode = null
        sphereOutDepthNode = null
        widthLine = null
        heightLine = null
        depthLine = null
    }


    /**
     * Has no effect in AR mode.
     */
    fun hideDirect() {
        if (!isARMode) {
            widthLine?.hide()
            heightLine?.hide()
            depthLine?.hide()
        }
    }

    /**
     * The same callback is handed to each of the three lines separately rather than being combined
     * as in showFadeIn.
     */
    fun hideFadeOut(callback: ((isComplete: Boolean) -> Unit)? = null) {
        if (!isARMode) {
            widthLine?.hideFadeOut(callback)
            heightLine?.hideFadeOut(callback)
            depthLine?.hideFadeOut(callback)
        }
    }

    fun showFadeIn(callback: ((isComplete: Boolean) -> Unit)? = null) {
        if (!isARMode) {
            // Counts successful line fade-ins; it is local to this call, so each call starts again
            // from zero.
            var childCount = 0

            // Reports true once, after the third success. Any failure reports false at once, and
            // if a line is null the count never reaches 3, so true is never reported.
            fun checkCompletion(isComplete: Boolean) {
                if (isComplete) {
                    childCount = childCount.plus(1)
                    if (childCount >= 3) {
                        callback?.invoke(true)
                    }
                } else {
                    callback?.invoke(false)
                }
            }

            synchronized(this) {
                widthLine?.showFadeIn {
                    checkCompletion(it)
                }
                heightLine?.showFadeIn {
                    checkCompletion(it)
                }
                depthLine?.showFadeIn {
                    checkCompletion(it)
                }
            }

        }

    }

    /**
     * Runs every frame but turns the spheres toward the camera only while the node is active and
     * enabled.
     */
    override fun onUpdated(node: Node, time: FrameTime) {
        if (isActive && isEnabled) {
            sphereNode?.lookRotationCameraNode()
            sphereOutHeightNode?.lookRotationCameraNode()
            sphereOutWidthNode?.lookRotationCameraNode()
            sphereOutDepthNode?.lookRotationCameraNode()
        }
    }


    /**
     * Passes the lifecycle state on to the lines; the spheres do not receive it.
     */
    override fun setLifecycleListener(isActive: Boolean) {
        super.setLifecycleListener(isActive)
        widthLine?.setLifecycleListener(isActive)
        heightLine?.setLifecycleListener(isActive)
        depthLine?.setLifecycleListener(isActive)
    }


}
