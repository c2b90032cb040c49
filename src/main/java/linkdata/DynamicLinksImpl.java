package linkdata;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import links.DynamicLinks;
import links.PendingLinkData;

public final class DynamicLinksImpl extends DynamicLinks {
    /** The app the links are resolved for. */
    public final Object connector;
    public final Api api = new Api();

    public DynamicLinksImpl(Object app) {
        this.connector = app;
    }

    /** Runs link calls on a worker thread; their tasks complete with the result. */
    public static final class Api {
        private final Executor executor = Executors.newSingleThreadExecutor();

        public Task<PendingLinkData> doWrite(GetLinkCall call) {
            return Tasks.call(executor, call);
        }
    }
}
