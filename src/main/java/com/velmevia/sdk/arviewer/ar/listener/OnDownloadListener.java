/*
 * Declares callbacks for resource downloads keyed by string id: per-item success, progress and
 * failure, then one summary call with failed ids and counts.
 */
package com.velmevia.sdk.arviewer.ar.listener;

import java.util.ArrayList;

/**
 * 리소스 다운로드 콜백 이벤트
 */
public interface OnDownloadListener {
    void onDownload(String id);

    void onDownloadProgress(String id, int current, int max);

    void onDownloadFail(String id, int currentProgress, String failReason);

    void onFinally(ArrayList<String> failedList, int errCount, int downloadSuccessCount, int itemCount);
}
