/*
 * Declares callbacks for model loading: success hands over the loaded Figure, progress and failure
 * are keyed by asset uuid, and a final summary lists failed Figures with counts.
 */
package com.velmevia.sdk.arviewer.ar.listener;

import com.velmevia.sdk.arviewer.ar.node.Figure;

import java.util.ArrayList;

public interface OnLoadListener {
    void onLoad(Figure figure);

    void onLoadProgress(String assetUuid, int current, int max);

    void onLoadFail(String assetUuid, int currentProgress, String failReason);

    void onFinally(ArrayList<Figure> failedList, int errCount, int downloadSuccessCount, int itemCount);
}
