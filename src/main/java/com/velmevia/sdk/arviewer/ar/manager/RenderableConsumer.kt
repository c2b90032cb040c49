/*
 * Handles a loaded model for one asset. It reports two-thirds progress and builds a PlanedFigure
 * from the cached asset info and the renderable. If the asset has no styles, the figure finishes
 * at once; otherwise the chosen style is applied and its callbacks finish, fail or advance the
 * progress. Per-asset percent is kept in the manager's process checker, and every progress report
 * sends it to the optional listener together with the checker's wholePercent.
 */
package com.velmevia.sdk.arviewer.ar.manager

import android.util.Log
import com.google.ar.sceneform.rendering.ModelRenderable
import com.velmevia.sdk.arviewer.R
import com.velmevia.sdk.arviewer.ar.node.Figure
import com.velmevia.sdk.arviewer.ar.node.extension.PlanedFigure
import com.velmevia.sdk.arviewer.common.UBEnums
import java.util.function.Consumer

class RenderableConsumer(
    private val manager: FigureLoadManager,
    private val assetId: String,
    private val styleId: String?,
    private val planed: Boolean,
) : Consumer<ModelRenderable> {
    override fun accept(renderable: ModelRenderable) {
        // 1 / 3f * 2 is about 0.667, so the per-task percent becomes (66.67).toInt() = 66.
        val dimensionProgress = 1 / 3f * 2
        manager.processChecker.setPercentPerTask(
            assetId,
            (dimensionProgress * 100).toInt()
        )
        manager.onLoadListener?.onLoadProgress(
            assetId,
            (dimensionProgress * 100).toInt(),
            manager.processChecker.wholePercent
        )
        val assetInfo = FigureLoadManager.cachedAssetInfos[assetId]
        val figure = PlanedFigure(assetInfo, renderable)

        // setStyle
        figure.selectedStyleId = styleId
        figure.isShowAlert = manager.showAlert
        // This also holds when assetInfo itself is null, because the safe call yields null; the
        // figure is then completed unstyled, with only a warning logged.
        if (assetInfo?.asset_styles.isNullOrEmpty()) {
            val error = UBEnums.ErrorCode.ASSET_STYLE_NULL_OR_EMPTY
            Log.w(
                "ARViewer",
                "SetStyle() Failed. [" + error.code + "] : " + error.description
            )
            // Success and the 100 percent task are recorded before the listener is told, so the
            // wholePercent it receives is read after both updates.
            manager.processChecker.success(figure)
            manager.processChecker.setPercentPerTask(assetId, 100)
            manager.onLoadListener?.onLoadProgress(
                assetId,
                100,
                manager.processChecker.wholePercent
            )
            manager.onLoadListener?.onLoad(
                figure
            )
        } else {
            figure.setStyle(
                manager.context,
                styleId,
                planed,
                object : Figure.OnStyleChangeListener {
                    override fun onFail() {
                        // A style failure marks the checker failed and gives the listener
                        // STYLE_CHANGE's code and description; the toast appears only when
                        // showAlert is set.
                        manager.processChecker.fail()
                        val error = UBEnums.ErrorCode.STYLE_CHANGE
                        manager.onLoadListener?.onLoadFail(
                            assetId,
                            error.code,
                            error.description
                        )
                        if (manager.showAlert)
                            ToastManager.show(manager.context, R.string.error_fail_loading)
                    }

                    // Follows the same order as the no-style branch: success, 100 percent,
                    // progress report, then onLoad.
                    override fun onFinish() {
                        manager.processChecker.success(
                            figure
                        )
                        manager.processChecker.setPercentPerTask(
                            assetId,
                            100
                        )
                        manager.onLoadListener?.onLoadProgress(
                            assetId,
                            100,
                            manager.processChecker.wholePercent
                        )
                        manager.onLoadListener?.onLoad(figure)
                    }

                    override fun onProgress(progress: Int) {
                        // style progress fills the last third after the model load
                        val dimensionProgress = 1 / 3f * 2
                        // Style progress is divided by 3 and added to about 66.67 before
                        // truncation: progress 50 gives 66.67 + 16.67 = 83.33, reported as 83, and
                        // progress 0 stays at 66.
                        val totalProgress = (dimensionProgress * 100 + (progress / 3f)).toInt()
                        manager.processChecker.setPercentPerTask(
                            assetId,
                            totalProgress
                        )
                        manager.onLoadListener?.onLoadProgress(
                            assetId,
                            totalProgress,
                            manager.processChecker.wholePercent
                        )
                    }
                })
        }
    }
}
