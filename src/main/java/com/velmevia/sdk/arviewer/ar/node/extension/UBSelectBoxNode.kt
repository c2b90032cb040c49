/*
 * Draws a selection box around a model of size parentSize: in AR mode twelve thin cube edges,
 * plus, in both modes, four corner sphere nodes at the bottom corners and three size labels for
 * width, height and depth. The init block builds every child node once from modelSizeVector. After
 * that, onUpdated runs each frame while the node is active and enabled: it picks the corner
 * nearest the camera, shows only that corner and moves the labels to the faces next to it. Callers
 * drive the node through setSelectionState, the changeSize and resetScale flags,
 * setSizeLabelOriginDistance and showSizeLabelWithFade, and detach tears down all children.
 */
package com.velmevia.sdk.arviewer.ar.node.extension

import android.content.Context
import android.graphics.Point
import com.google.ar.sceneform.Camera
import com.google.ar.sceneform.FrameTime
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.Color
import com.google.ar.sceneform.rendering.MaterialFactory
import com.google.ar.sceneform.rendering.ShapeFactory
import com.velmevia.sdk.arviewer.ar.RenderableLoader
import com.velmevia.sdk.arviewer.ar.node.base.UBBaseNode
import com.velmevia.sdk.arviewer.common.UBEnums
import util.formatSize
import kotlin.math.max
import kotlin.math.min

/**
 * Bounding Box의 정보를 다루는 노드
 * @property[context] Activity 의 context
 * @property[camera] 현재 접속한 기기의 카메라
 * @property[parentSize] 부모 모델의 크기
 * @property[selectColor] BoundingBox 색상
 * @property[frontColor] 프론트 색상
 * @property[labelColor] 텍스트 색상
 * @property[isARMode] AR 모드 여부
 */
class UBSelectBoxNode(val context: Context,
                      val camera: Camera? = null,
                      val parentSize: Vector3,
                      val selectColor: Color = Color(0.9f, 0.9f, 0.9f, 0.3f),
                      val frontColor: Color = Color(1f, 1f, 1f,1f),
                      val labelColor : Int = android.graphics.Color.BLACK,
                      val isARMode : Boolean = true) : UBBaseNode(camera) {

    /**
     * The corner sphere currently nearest the camera and the only one shown; onUpdated swaps it
     * whenever another corner becomes nearer, except while dragging.
     */
    private var activeCorner : UBCornerSphereNode? = null
    /**
     * Reassigned only in non-AR mode while selectionStatus is DRAGGING; setSelectionState(SHOW)
     * compares it with activeCorner to decide whether to fade the active corner back in.
     */
    private var draggingCorner : UBCornerSphereNode? = null
    /**
     * While true, every onUpdated frame rewrites the three label texts from the node's current
     * world scale.
     */
    var changeSize: Boolean = false

    private var widthLabel : SizeLabelNode? = null
    private var heightLabel : SizeLabelNode? = null
    private var depthLabel :SizeLabelNode? = null
    /**
     * Filled by addCornerSphere with four entries, in the order TL, BL, TR, BR; in AR mode this
     * happens only once the material callback in init has run, so the list is empty before that.
     */
    private val corners: MutableList<UBCornerSphereNode> = mutableListOf()

    /**
     * Passed to every corner sphere and reused in onUpdated to size the non-AR label margins
     * activeX and activeZ.
     */
    private val cornerScale = 0.07f
    /**
     * One-shot flag: onUpdated clears it after restoring the label texts to the unscaled
     * parentSize values.
     */
    var resetScale = false
    /**
     * Starts as HIDE; while it is DRAGGING, onUpdated stops switching the active corner and skips
     * the label text updates.
     */
    private var selectionStatus: SELECTION_STATUS = SELECTION_STATUS.HIDE

    /**
     * Copy of parentSize used for all geometry; label texts still read parentSize, so the AR
     * padding added in init never shows up in the numbers.
     */
    private var modelSizeVector: Vector3 = Vector3(parentSize.x, parentSize.y, parentSize.z)

    // 선택 상태
    enum class SELECTION_STATUS(val value: Int) {
        SHOW(0),
        DRAGGING(1),
        HIDE(2)
    }

    /**
     * 모서리 구체, AR 모드에서는 테두리 선, 사이즈 라벨 생성
     */
    init {
        // In AR mode each axis is widened by 0.00016 so the edges and corners sit just outside the
        // model's surface.
        if (isARMode) {
            val sizeOffset: Float = 0.00016f
            modelSizeVector.x += sizeOffset
            modelSizeVector.y += sizeOffset
            modelSizeVector.z += sizeOffset
        }

        // Each Point gives the sign of one corner; within the edge groups x and y are reused for
        // different axes, e.g. as the (x, z) signs for vertical edges.
        val cornerTypes = listOf(Point(1, 1), Point(1, -1), Point(-1, 1), Point(-1, -1))
        val divider = 2f
        val lineThickness = 3.2e-5f
        // Half the edge thickness, used to push each edge outward so it sits centered on the
        // padded box face instead of inside it.
        val offset = lineThickness / divider
        var boxSize = Vector3()
        var position = Vector3()

        if (isARMode) {
            val material = MaterialFactory.makeTransparentWithColor(context, selectColor)
            // All twelve edges share this one material, so the setFloat calls inside the loop
            // affect every edge alike.
            RenderableLoader.whenReady(material) { mat ->
                val direction = Point()
                // i / 4 selects the edge group (0 vertical along y, 1 along x, 2 along z), and i %
                // 4 selects which of the four parallel edges it is.
                for (i in 0..11) {
                    direction.x = cornerTypes[i % 4].x
                    direction.y = cornerTypes[i % 4].y

                    // Every group subtracts half the height from y; the later step that adds it
                    // back cancels this, so the finished wireframe is centered on the node's
                    // origin.
                    when (i / 4) {
                        2 -> {
                            // z축
                            boxSize = Vector3(
                                lineThickness,
                                lineThickness,
                                modelSizeVector.z + lineThickness * divider
                            )

                            val x = (modelSizeVector.x / divider + offset) * direction.x
                            // Example with height 0.2 and direction.y = 1: y = (0.1 + offset) -
                            // 0.1; adding 0.1 later gives 0.1 + offset, which is the top edge.
                            val y = (modelSizeVector.y / divider + offset) * direction.y - (modelSizeVector.y / divider)
                            val z = (0f)
                            position = Vector3(x, y, z)
                        }
                        1 -> {
                            // x축
                            boxSize = Vector3(
                                modelSizeVector.x + lineThickness * divider,
                                lineThickness,
                                lineThickness
                            )

                            val x = 0f
                            // The x-axis group takes its y sign from direction.x and its z sign
                            // from direction.y, so the four entries cover top/bottom times
                            // front/back.
                            val y = (modelSizeVector.y / divider + offset) * direction.x - (modelSizeVector.y / divider)
                            val z = (modelSizeVector.z / divider + offset) * direction.y
                            position = Vector3(x, y, z)
                        }
                        0 -> {
                            // y축
                            boxSize = Vector3(
                                lineThickness,
                                modelSizeVector.y + lineThickness * divider,
                                lineThickness
                            )
                            val x = (modelSizeVector.x / divider + offset) * direction.x
                            // After the later +height/2 step this becomes 0, so each vertical edge
                            // is centered at mid-height and spans the full padded height plus two
                            // thicknesses.
                            val y = -(modelSizeVector.y / divider)
                            val z = (modelSizeVector.z / divider + offset) * direction.y
                            position = Vector3(x, y, z)

                            // corner point
                            val cornerPosition = Vector3(x, (modelSizeVector.y / divider + offset) * -1, z)
                            // Sign-to-type mapping: (+x, +z) is TL, (+x, -z) is BL, (-x, +z) is
                            // TR, (-x, -z) is BR; the non-AR branch below uses the same mapping
                            // through list order.
                            if(direction.x > 0 && direction.y > 0) {
                                addCornerSphere(context, UBEnums.FigureSphereDirectionType.DIRECTION_TL, cornerPosition, Vector3(cornerPosition.x, cornerPosition.y * (-1), cornerPosition.z))
                            } else if (direction.x > 0 && direction.y < 0) {
                                addCornerSphere(context, UBEnums.FigureSphereDirectionType.DIRECTION_BL, cornerPosition, Vector3(cornerPosition.x, cornerPosition.y * (-1), cornerPosition.z))
                            } else if (direction.x < 0 && direction.y > 0) {
                                addCornerSphere(context, UBEnums.FigureSphereDirectionType.DIRECTION_TR, cornerPosition, Vector3(cornerPosition.x, cornerPosition.y * (-1), cornerPosition.z))
                            } else if (direction.x < 0 && direction.y < 0) {
                                addCornerSphere(context, UBEnums.FigureSphereDirectionType.DIRECTION_BR, cornerPosition, Vector3(cornerPosition.x, cornerPosition.y * (-1), cornerPosition.z))
                            }
                        }
                    }

                    mat.setFloat("metallic", 0f)
                    mat.setFloat("roughness", 1f)
                    mat.setFloat("reflectance", 0f)
                    // Undoes the half-height subtraction made in each group; see the worked
                    // example on the z-axis branch.
                    position.y += (modelSizeVector.y / 2f)
                    val renderable = ShapeFactory.makeCube(
                        boxSize,
                        position,
                        mat
                    )

                    val node = Node()

                    node.renderable = renderable

                    addChild(node)

                    renderable.isShadowCaster = false
                    renderable.isShadowReceiver = false
                    // Shadows are turned off and a fixed render priority is set so the thin edges
                    // draw in a stable order against the model.
                    renderable.renderPriority = 5
                }
            }
        } else {
            // Without AR no edges are drawn; only the four bottom corner spheres are created, at
            // the same positions the AR branch would use.
            cornerTypes.forEachIndexed { index, points ->
                val x = (modelSizeVector.x / divider + offset) * points.x
                val y = (-(modelSizeVector.y / divider) + -offset)
                val z = (modelSizeVector.z / divider + offset) * points.y

                val cornerPosition = Vector3(x, y, z)

                when (index) {
                    0 -> {
                        addCornerSphere(context, UBEnums.FigureSphereDirectionType.DIRECTION_TL, cornerPosition, Vector3(cornerPosition.x, cornerPosition.y * (-1), cornerPosition.z))
                    }
                    1 -> {
                        addCornerSphere(context, UBEnums.FigureSphereDirectionType.DIRECTION_BL, cornerPosition, Vector3(cornerPosition.x, cornerPosition.y * (-1), cornerPosition.z))
                    }
                    2 -> {
                        addCornerSphere(context, UBEnums.FigureSphereDirectionType.DIRECTION_TR, cornerPosition, Vector3(cornerPosition.x, cornerPosition.y * (-1), cornerPosition.z))
                    }
                    3 -> {
                        addCornerSphere(context, UBEnums.FigureSphereDirectionType.DIRECTION_BR, cornerPosition, Vector3(cornerPosition.x, cornerPosition.y * (-1), cornerPosition.z))
                    }
                }
            }
        }

        // Runs at once in both modes, so in AR mode the labels may exist before the edges and
        // corners do.
        createSizeLabels(context, camera)
    }

    /**
     * 사이즈 라벨
     * @param[context] activity context
     * @param[camera] camera 객체
     */
    private fun createSizeLabels(context: Context, camera: Camera?) {
        // Each label sits at the middle of one bottom or vertical edge; onUpdated later moves it
        // next to the active corner.
        widthLabel = SizeLabelNode(
            context,
            camera,
            UBEnums.FigureSphereDirectionType.DIRECTION_BR,
            Vector3(0f, -(modelSizeVector.y / 2f), -(modelSizeVector.z / 2f)),
            "${(parentSize.x * 100 * 100).formatSize()}cm",
            labelColor,
            UBEnums.FigureSizeLabelType.WIDTH,
            isARMode,
            max(max(parentSize.x, parentSize.y), parentSize.z)
        ).apply { this.setParent(this@UBSelectBoxNode) }

        heightLabel = SizeLabelNode(
            context,
            camera,
            UBEnums.FigureSphereDirectionType.DIRECTION_BR,
            Vector3(-(modelSizeVector.x / 2f), 0f, -(modelSizeVector.z / 2f)),
            "${(parentSize.y * 100 * 100).formatSize()}cm",
            labelColor,
            UBEnums.FigureSizeLabelType.HEIGHT,
            isARMode,
            max(max(parentSize.x, parentSize.y), parentSize.z)
        ).apply { this.setParent(this@UBSelectBoxNode) }

        depthLabel = SizeLabelNode(
            context,
            camera,
            UBEnums.FigureSphereDirectionType.DIRECTION_BR,
            Vector3(-(modelSizeVector.x / 2f), -(modelSizeVector.y / 2f), 0f),
            "${(parentSize.z * 100 * 100).formatSize()}cm",
            labelColor,
            UBEnums.FigureSizeLabelType.DEPTH,
            isARMode,
            max(max(parentSize.x, parentSize.y), parentSize.z)
        ).apply { this.setParent(this@UBSelectBoxNode) }
    }

    /**
     * 모서리 좌표 추가
     */
    private fun addCornerSphere(context: Context, type: UBEnums.FigureSphereDirectionType, layoutPosition: Vector3, renderablePosition: Vector3) {
        // Parenting the sphere to this box makes its positions local to the box, so the sphere
        // moves and scales with the box.
        corners.add(
            UBCornerSphereNode(context, camera, type, layoutPosition, renderablePosition, modelSizeVector, isARMode, cornerScale).apply { this.setParent(this@UBSelectBoxNode) }
        )
    }

    /**
     * 노드 제거
     */
    override fun detach() {
        // Each corner, the active and dragging corners and the labels are detached, then every
        // reference is set to null so later frames and callbacks find nothing to touch.
        corners.forEach { corner ->
            corner.detach()
        }
        corners.clear()
        activeCorner?.detach()
        draggingCorner?.detach()
        widthLabel?.detach()
        heightLabel?.detach()
        depthLabel?.detach()
        activeCorner = null
        draggingCorner = null
        widthLabel = null
        heightLabel = null
        depthLabel = null
    }

    override fun onActivated(node: Node) {

    }

    override fun onDeactivated(node: Node) {

    }

    override fun onUpdated(node: Node, time: FrameTime) {
        // Frames are ignored unless the node is both active and enabled.
        if (isActive() && isEnabled()) {

            val cameraPosition = camera?.worldPosition
            var activeNode: UBCornerSphereNode? = null
            // Zero works as "no candidate yet", so the first corner always wins and later corners
            // replace it only when strictly nearer.
            var minDis = 0f
            corners.forEach { corner ->
                val cornerPosition = corner.worldPosition
                val distance: Float = Vector3.subtract(cameraPosition, cornerPosition).length()
                if(minDis == 0f || distance < minDis) {
                    minDis = distance
                    activeNode = corner
                }

            }

            // During a drag the corner choice is frozen; non-AR mode only records the nearest
            // corner in draggingCorner, and the early return also skips the changeSize and
            // resetScale handling.
            if(selectionStatus == SELECTION_STATUS.DRAGGING) {
                if(!isARMode && draggingCorner != activeNode) draggingCorner = activeNode
                return
            } else {
                // Everything below runs only on the frame the nearest corner changes, so label
                // positions stay fixed until another corner becomes nearer.
                if (activeCorner != activeNode) {
                    if(isARMode) {
                        // AR mode switches corners instantly through isEnabled, while the other
                        // mode fades the new one in and hides the old one directly.
                        activeCorner?.isEnabled = false // disable old node
                        activeNode?.isEnabled = true // enable new node
                    } else {
                        activeCorner?.hideDirect() // hide old node
                        activeNode?.showFadeIn() // show new node
                    }
                    // 리스너 교체
                    activeCorner?.setLifecycleListener(false)
                    activeNode?.setLifecycleListener(true)

                    activeCorner = activeNode

                    // Margin by which non-AR labels move past the corner spheres. Example: z = 0.5
                    // gives 0.5 * 0.07 + 0.001 = 0.036. For z = 0.005 the result is min(0.00035 +
                    // 0.0005, 0.001) = 0.00085, so boxes 0.01 thick or thinner are capped at
                    // 0.001.
                    val activeZ = if(modelSizeVector.z > 0.01f) {
                        modelSizeVector.z * cornerScale + 0.001f
                    } else {
                        min(modelSizeVector.z * cornerScale + (modelSizeVector.z / 0.01f) * 0.001f, 0.001f)
                    }
                    val activeX = if(modelSizeVector.x > 0.01f) {
                        modelSizeVector.x * cornerScale + 0.001f
                    } else {
                        min(modelSizeVector.x * cornerScale + (modelSizeVector.x / 0.01f) * 0.001f, 0.001f)
                    }

                    when {
                        // The nearest corner is identified by comparing its name with each
                        // direction type's value.
                        activeNode?.name == UBEnums.FigureSphereDirectionType.DIRECTION_TR.value -> {
                            // 좌상
                            if(isARMode) {
                                // For TR (-x, +z) the width label goes to the front bottom edge,
                                // and the height and depth labels go to the -x side; AR uses a
                                // fixed 0.0001 margin, non-AR uses activeX and activeZ.
                                widthLabel?.localPosition = Vector3(0f, - (modelSizeVector.y / 2f), (modelSizeVector.z / 2f) + 0.0001f)
                                heightLabel?.localPosition = Vector3(- ((modelSizeVector.x / 2f) + 0.0001f), 0f, (modelSizeVector.z / 2f) + 0.0001f)
                                depthLabel?.localPosition = Vector3(- ((modelSizeVector.x / 2f) + 0.0001f), - (modelSizeVector.y / 2f) , 0f)
                            } else {
                                widthLabel?.localPosition = Vector3(0f, - (modelSizeVector.y / 2f), (modelSizeVector.z / 2f) + activeZ)
                                heightLabel?.localPosition = Vector3(- ((modelSizeVector.x / 2f) + activeX), 0f, (modelSizeVector.z / 2f) + activeZ)
                                depthLabel?.localPosition = Vector3(- ((modelSizeVector.x / 2f) + activeX), - (modelSizeVector.y / 2f) , 0f)
                            }

                            // Only the width and depth labels get nearDirection; the height label
                            // keeps the DIRECTION_BR it was built with.
                            widthLabel?.nearDirection = UBEnums.FigureSphereDirectionType.DIRECTION_TR
                            depthLabel?.nearDirection = UBEnums.FigureSphereDirectionType.DIRECTION_TR

                        }
                        activeNode?.name == UBEnums.FigureSphereDirectionType.DIRECTION_TL.value -> {
                            // 우상
                            if(isARMode) {
                                // For TL (+x, +z) the labels move to the front face and the +x
                                // side.
                                widthLabel?.localPosition = Vector3(0f, - (modelSizeVector.y / 2f), (modelSizeVector.z / 2f) + 0.0001f)
                                heightLabel?.localPosition = Vector3((modelSizeVector.x / 2f) + 0.0001f, 0f, (modelSizeVector.z / 2f) + 0.0001f)
                                depthLabel?.localPosition = Vector3((modelSizeVector.x / 2f) + 0.0001f, - (modelSizeVector.y / 2f) , 0f)
                            } else {
                                widthLabel?.localPosition = Vector3(0f, - (modelSizeVector.y / 2f), (modelSizeVector.z / 2f) + activeZ)
                                heightLabel?.localPosition = Vector3((modelSizeVector.x / 2f) + activeX, 0f, (modelSizeVector.z / 2f) + activeZ)
                                depthLabel?.localPosition = Vector3((modelSizeVector.x / 2f) + activeX, - (modelSizeVector.y / 2f) , 0f)
                            }

                            widthLabel?.nearDirection = UBEnums.FigureSphereDirectionType.DIRECTION_TL
                            depthLabel?.nearDirection = UBEnums.FigureSphereDirectionType.DIRECTION_TL

                        }
                        activeNode?.name == UBEnums.FigureSphereDirectionType.DIRECTION_BR.value -> {
                            // 좌하
                            if(isARMode) {
                                // For BR (-x, -z) the labels move to the back face and the -x
                                // side.
                                widthLabel?.localPosition = Vector3(0f, - (modelSizeVector.y / 2f), - ((modelSizeVector.z / 2f) + 0.0001f))
                                heightLabel?.localPosition = Vector3(- ((modelSizeVector.x / 2f) + 0.0001f), 0f, - ((modelSizeVector.z / 2f) + 0.0001f))
                                depthLabel?.localPosition = Vector3(- ((modelSizeVector.x / 2f) + 0.0001f), - (modelSizeVector.y / 2f) , 0f)
                            } else {
                                widthLabel?.localPosition = Vector3(0f, - (modelSizeVector.y / 2f), - ((modelSizeVector.z / 2f) + activeZ))
                                heightLabel?.localPosition = Vector3(- ((modelSizeVector.x / 2f) + activeX), 0f, - ((modelSizeVector.z / 2f) + activeZ))
                                depthLabel?.localPosition = Vector3(- ((modelSizeVector.x / 2f) + activeX), - (modelSizeVector.y / 2f) , 0f)
                            }

                            widthLabel?.nearDirection = UBEnums.FigureSphereDirectionType.DIRECTION_BR
                            depthLabel?.nearDirection = UBEnums.FigureSphereDirectionType.DIRECTION_BR

                        }
                        activeNode?.name == UBEnums.FigureSphereDirectionType.DIRECTION_BL.value -> {
                            // 우하
                            if(isARMode) {
                                // For BL (+x, -z) the labels move to the back face and the +x
                                // side.
                                widthLabel?.localPosition = Vector3(0f, - (modelSizeVector.y / 2f), - ((modelSizeVector.z / 2f) + 0.0001f))
                                heightLabel?.localPosition = Vector3((modelSizeVector.x / 2f) + 0.0001f, 0f, - ((modelSizeVector.z / 2f) + 0.0001f))
                                depthLabel?.localPosition = Vector3((modelSizeVector.x / 2f) + 0.0001f, - (modelSizeVector.y / 2f) , 0f)
                            } else {
                                widthLabel?.localPosition = Vector3(0f, - (modelSizeVector.y / 2f), - ((modelSizeVector.z / 2f) + activeZ))
                                heightLabel?.localPosition = Vector3((modelSizeVector.x / 2f) + activeX, 0f, - ((modelSizeVector.z / 2f) + activeZ))
                                depthLabel?.localPosition = Vector3((modelSizeVector.x / 2f) + activeX, - (modelSizeVector.y / 2f) , 0f)
                            }

                            widthLabel?.nearDirection = UBEnums.FigureSphereDirectionType.DIRECTION_BL
                            depthLabel?.nearDirection = UBEnums.FigureSphereDirectionType.DIRECTION_BL

                        }
                    }
                }
            }

            if(this.changeSize) {
                // The text is the base value times the world scale divided by 100. Example: a
                // world scale of 100 gives the same text as createSizeLabels, and a world scale of
                // 50 gives half of it.
                widthLabel?.setSizeText("${(parentSize.x * 100 * 100 * this.getWorldScale().x / 100).formatSize()}cm")
                heightLabel?.setSizeText("${(parentSize.y * 100 * 100 * this.getWorldScale().y / 100).formatSize()}cm")
                depthLabel?.setSizeText("${(parentSize.z * 100 * 100 * this.getWorldScale().z / 100).formatSize()}cm")
            }

            // This check comes after the changeSize block, so if both flags are set in one frame
            // the unscaled text written here is what stays.
            if(this.resetScale) {
                resetScale = false
                // 100 * 100 * 100 / 100 equals the 100 * 100 factor used in createSizeLabels, so
                // the labels return to their initial text.
                widthLabel?.setSizeText("${(parentSize.x * 100 * 100 * 100 / 100).formatSize()}cm")
                heightLabel?.setSizeText("${(parentSize.y * 100 * 100 * 100 / 100).formatSize()}cm")
                depthLabel?.setSizeText("${(parentSize.z * 100 * 100 * 100 / 100).formatSize()}cm")
            }
        }
    }

    /**
     * 사이클 변경에 따른 리스너 핸들링
     * @param[enabled] 리스너 상태값
     */
    override fun setLifecycleListener(enabled: Boolean) {
        // The box's own listener and all three labels are switched together; corner listeners are
        // handled separately in onUpdated.
        super.setLifecycleListener(enabled)
        widthLabel?.setLifecycleListener(enabled)
        heightLabel?.setLifecycleListener(enabled)
        depthLabel?.setLifecycleListener(enabled)
    }

    /**
     * 선택 상태에 따른 상태값 변경
     */
    fun setSelectionState(state: SELECTION_STATUS){
        // The status is stored before any branch runs, so DRAGGING only records the state, and
        // onUpdated then stops switching corners.
        selectionStatus = state
        when(state){
            SELECTION_STATUS.SHOW -> {
                widthLabel?.showFadeIn()
                heightLabel?.showFadeIn()
                depthLabel?.showFadeIn()
                // The active corner fades back in only when it equals draggingCorner; both being
                // null also counts, in which case there is nothing to show.
                if(draggingCorner == activeCorner) {
                    activeCorner?.showFadeIn()
                }
            }
            SELECTION_STATUS.HIDE -> {
                widthLabel?.hideFadeOut()
                heightLabel?.hideFadeOut()
                depthLabel?.hideFadeOut()
                // Only the active corner is faded out; the other corners stay in whatever state
                // onUpdated left them.
                activeCorner?.hideFadeOut()
            }
            else -> {}
        }
    }

    /**
     * 카메라와의 거리(최소 1)를 사이즈 라벨의 기준 거리로 설정
     */
    fun setSizeLabelOriginDistance() {
        val cameraPosition = camera?.worldPosition
        val boundingBoxPosition = this.worldPosition
        // Distance from the camera to the box's world origin, not to the nearest corner.
        val distance: Float = Vector3.subtract(cameraPosition, boundingBoxPosition).length()
        val min = 1f

        // Distances below 1 are raised to 1. Example: 0.4 stores 1, and 2.5 stores 2.5.
        if(distance < min) {
            widthLabel?.originDistanceToCamera = min
            heightLabel?.originDistanceToCamera = min
            depthLabel?.originDistanceToCamera = min
        } else {
            widthLabel?.originDistanceToCamera = distance
            heightLabel?.originDistanceToCamera = distance
            depthLabel?.originDistanceToCamera = distance
        }
    }

    /**
     * 페이드 인/아웃 효과를 적용
     */
    fun showSizeLabelWithFade(show: Boolean, callback: (()->Unit)? = null) {
        var count = 0
        // Four animations are expected when a corner is active, or three (the labels only) when
        // none is.
        val target = if (activeCorner != null) (3 + 1) else 3

        // Each animation reports through this closure; only reports with finished = true are
        // counted, and callback runs once the count reaches target.
        val checkCount = { finished: Boolean ->
            if (finished) count++
            if(count >= target) callback?.invoke()
        }
        // The lock covers only starting the animations; the completion closures run later,
        // whenever each animation reports.
        synchronized(this) {
            if(show) {
                // The labels' completion lambdas take two arguments and the corner's takes one;
                // only the finished flag is used from either.
                widthLabel?.showFadeIn { _, finished -> checkCount(finished) }
                heightLabel?.showFadeIn { _, finished -> checkCount(finished) }
                depthLabel?.showFadeIn { _, finished -> checkCount(finished) }
                activeCorner?.showFadeIn { finished -> checkCount(finished) }
            } else {
                widthLabel?.hideFadeOut { _, finished -> checkCount(finished) }
                heightLabel?.hideFadeOut { _, finished -> checkCount(finished) }
                depthLabel?.hideFadeOut { _, finished -> checkCount(finished) }
                activeCorner?.hideFadeOut { finished -> checkCount(finished) }
            }
        }
    }
}
