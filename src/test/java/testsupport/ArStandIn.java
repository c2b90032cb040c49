package testsupport;

import com.galvidor.casamia.module.arviewer.common.CasamiaConst;
import com.velmevia.sdk.arviewer.ar.manager.BaseLoadManager;
import com.velmevia.sdk.arviewer.ar.manager.FigureDownloadManager;
import com.velmevia.sdk.arviewer.ar.manager.FigureLoadManager;

import android.os.AsyncTask;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.HttpsStandIn;
import standin.ShopArServer;
import standin.VendorAssetServer;

/**
 * Runs the AR stand-ins (the vendor's asset API and content server, the shop's AR API) around each
 * test, and starts each test with the AR SDK's process-wide managers and caches empty and the AR
 * screens' shared state reset (they outlive Robolectric's application between tests).
 */
public final class ArStandIn extends ExternalResource {
    public VendorAssetServer vendor;
    public ShopArServer shop;
    public HttpsStandIn server;

    @Override
    protected void before() throws Throwable {
        for (Class<?> manager : new Class<?>[] {FigureLoadManager.class, FigureDownloadManager.class}) {
            for (String name : new String[] {"sInstance", "instance"}) {
                try {
                    java.lang.reflect.Field field = manager.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(null, null);
                } catch (NoSuchFieldException ignored) {
                    // each manager names its instance one way
                }
            }
        }
        FigureLoadManager.Companion.getCachedAssetInfos().clear();
        FigureLoadManager.Companion.getCachedMaterialInfos().clear();
        // The AR screens keep what they share in CasamiaConst, which outlives them too.
        CasamiaConst.Companion state = CasamiaConst.Companion;
        state.setProductCode(null);
        state.setOptionCode(null);
        state.setAssetId(null);
        state.setAssetInfoString(null);
        state.setCustNo("");
        state.setAuthCode("");
        state.setExhibitionMode(false);
        state.setSetBackMode(false);
        state.setAssetIds(null);
        state.setSetProduct(false);
        state.setSetLogic(false);
        state.setLogin(false);
        state.setBasket(false);
        state.setHome(false);
        server = new HttpsStandIn();
        vendor = new VendorAssetServer().on(server);
        shop = new ShopArServer().on(server);
        server.start();
    }

    /**
     * Whether the figure loader or its downloader still holds its last batch: each drops new work
     * until its batch reports (0.5 s at most after its last result), and each reports on its own.
     */
    public boolean loadBlocked() throws ReflectiveOperationException {
        java.lang.reflect.Field downloads = FigureDownloadManager.class.getDeclaredField("processChecker");
        downloads.setAccessible(true);
        return FigureLoadManager.Companion.getInstance(RuntimeEnvironment.getApplication()).getProcessChecker$casamia().isBlock()
                || ((BaseLoadManager.ProcessChecker<?>) downloads.get(FigureDownloadManager.Companion.getInstance(RuntimeEnvironment.getApplication()))).isBlock();
    }

    /**
     * Runs action, lets the AsyncTask jobs queued so far end, and returns what a thread threw uncaught
     * meanwhile (which ends the app on a device), or null.
     */
    public static Throwable uncaughtIn(Runnable action) throws InterruptedException {
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.set(e));
        try {
            action.run();
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.execute(done::countDown); // runs once the jobs queued before it have ended
            done.await(10, TimeUnit.SECONDS);
            Thread.sleep(100); // a job that threw hands it on just after that
            return thrown.get();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Override
    protected void after() {
        try {
            server.stop();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
