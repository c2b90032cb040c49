package testsupport;

import com.velmevia.sdk.arviewer.ar.listener.OnDownloadListener;
import com.velmevia.sdk.arviewer.ar.listener.OnLoadListener;
import com.velmevia.sdk.arviewer.ar.node.Figure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Records the AR SDK's download and load callbacks as lines ("download a1", "fail a1 40007", a load's "fail a1 40007 reason", "finally 1 1 0"). */
public final class LoadEvents implements OnDownloadListener, OnLoadListener {
    public final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    public final List<Figure> figures = Collections.synchronizedList(new ArrayList<>());

    /** Runs the main looper until a line starting with prefix has been recorded; returns it. */
    public String await(String prefix) {
        RestStandIn.waitFor(() -> find(prefix) != null);
        return find(prefix);
    }

    private String find(String prefix) {
        synchronized (lines) {
            return lines.stream().filter(line -> line.startsWith(prefix)).findFirst().orElse(null);
        }
    }

    @Override public void onDownload(String id) { lines.add("download " + id); }
    @Override public void onDownloadProgress(String id, int current, int max) { }
    @Override public void onDownloadFail(String id, int code, String reason) { lines.add("fail " + id + " " + code); }
    @Override public void onLoad(Figure figure) { figures.add(figure); lines.add("load"); }
    @Override public void onLoadProgress(String id, int current, int max) { }
    @Override public void onLoadFail(String id, int code, String reason) { lines.add("fail " + id + " " + code + " " + reason); }

    @Override
    public void onFinally(ArrayList failed, int total, int succeeded, int failedCount) {
        lines.add("finally " + total + " " + succeeded + " " + failedCount);
    }
}
