/*
 * Builds a resumed AppCompatActivity holding a UBArViewer made from the given SDK attributes.
 * validated then calls the viewer's private parseAttributes and initView by reflection and finds
 * the UBArFragment they add. Tests feed camera frames with frame, which gives the fragment's
 * session a Frame with a fixed light estimate and the given plane hits, then runs 50 ms of
 * main-looper time. figure loads a tiny OBJ model into a PlanedFigure, and Events records listener
 * calls by name, in order, for tests to compare.
 */
package com.velmevia.sdk.arviewer.ar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ar.core.Camera;
import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.LightEstimate;
import com.google.ar.core.Plane;
import com.google.ar.core.Pose;
import com.google.ar.core.TrackingFailureReason;
import com.google.ar.core.TrackingState;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.gson.Gson;
import com.velmevia.sdk.arviewer.ar.node.Figure;
import com.velmevia.sdk.arviewer.ar.node.extension.PlanedFigure;
import com.velmevia.sdk.arviewer.ar.node.measure.MeasureNode;
import com.velmevia.sdk.arviewer.common.UBEnums;
import com.velmevia.sdk.arviewer.model.UBarViewerAttr;
import com.velmevia.sdk.arviewer.model.network.AssetInfo;

import org.robolectric.Robolectric;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import testsupport.RestStandIn;

/**
 * An AR viewer in a running activity, set up as the SDK does once its service validation has
 * passed (the validation itself stays in force and refuses here, so the run starts behind it, at
 * the viewer's initView), with a session that takes the camera frames the test hands in.
 */
final class ArRun {
    /** A 1 m square floor 1 m below and in front of the camera. */
    static final Plane FLOOR = new Plane(Plane.Type.HORIZONTAL_UPWARD_FACING,
            Pose.makeTranslation(0f, -1f, -1f), new float[] {-1, -1, 1, -1, 1, 1, -1, 1});

    /**
     * setup runs create, start and resume, so the viewer is attached to a resumed activity before
     * any test step.
     */
    final ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
    final AppCompatActivity activity = controller.get();
    /**
     * Kept so that validated can parse the same attributes the viewer was built with.
     */
    final AttributeSet attrs;
    final UBArViewer viewer;
    final Events events = new Events();
    /**
     * Set only by validated and null until then, so frame and any test reading the fragment must
     * call validated first.
     */
    UBArFragment fragment;

    /** attrs: pairs of an attribute id of the SDK and its value. */
    ArRun(Object... attrs) {
        AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        // Reads the varargs two at a time as an Integer id and a String value. An odd count or
        // other types fail with an exception. For example (R.attr.ub_behaviorMode, "ruler") adds
        // one attribute.
        for (int i = 0; i < attrs.length; i += 2) builder.addAttribute((Integer) attrs[i], (String) attrs[i + 1]);
        this.attrs = builder.build();
        viewer = new UBArViewer(activity, this.attrs);
        activity.setContentView(viewer);
    }

    /** What the validation callback reaches on a valid answer: the viewer's initView. */
    ArRun validated() throws Exception {
        // Both methods are private, so they are looked up by name and parameter type and opened
        // with setAccessible.
        Method parse = UBArViewer.class.getDeclaredMethod("parseAttributes", AttributeSet.class);
        Method init = UBArViewer.class.getDeclaredMethod("initView", UBarViewerAttr.class);
        parse.setAccessible(true);
        init.setAccessible(true);
        // parseAttributes's UBarViewerAttr result is passed straight into initView on the same
        // viewer.
        init.invoke(viewer, parse.invoke(viewer, attrs));
        // Idling lets posted work, including adding the fragment, run before the fragment is
        // looked up by its container id.
        idle(50);
        fragment = (UBArFragment) activity.getSupportFragmentManager().findFragmentById(com.velmevia.sdk.arviewer.R.id.fragment_ub_ar);
        return this;
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs everything that falls due,
        // such as scene frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static HitResult hit(float x, float y, float z, float distance) {
        // The hit lies on FLOOR at the given point, and distance is the hit's distance value.
        // FLOOR's polygon has corners at ±1 about its centre, so a hit at x 3 falls outside it.
        return new HitResult(Pose.makeTranslation(x, y, z), distance, FLOOR);
    }

    /** Hands the session a tracked camera frame and runs a few scene frames. */
    void frame(Pose camera, HitResult... hits) {
        frame(new Camera(camera, TrackingState.TRACKING, TrackingFailureReason.NONE), hits);
    }

    void frame(Camera camera, HitResult... hits) {
        // Every frame carries the same light estimate: intensity 0.5 and color correction (1, 0.5,
        // 0.25, 1), which the sunlight test reads back. The hits are passed as a list; none gives
        // an empty one.
        fragment.getArSceneView().getSession().setFrame(new Frame(camera,
                new LightEstimate(0.5f, new float[] {1f, 0.5f, 0.25f, 1f}), Arrays.asList(hits)));
        // 50 ms of looper time lets the scene process the frame just set.
        idle(50);
    }

    /** A figure 80.5 cm wide, 80 cm high and 60 cm deep at its first scale of 100. */
    PlanedFigure figure() throws Exception {
        return figure(activity);
    }

    static PlanedFigure figure(Context context) throws Exception {
        // The model goes to a temp file because the builder loads from a URI; deleteOnExit removes
        // the file when the JVM ends.
        File model = File.createTempFile("figure", ".obj");
        model.deleteOnExit();
        // Two vertices fix the bounds: x ±0.004025, y 0 to 0.008 and z ±0.003, giving 0.00805 ×
        // 0.008 × 0.006. At scale 100 that is 80.5, 80 and 60 cm.
        Files.writeString(model.toPath(), "o body\nv -0.004025 0 -0.003\nv 0.004025 0.008 0.003\n");
        CompletableFuture<ModelRenderable> future =
                ModelRenderable.builder().setSource(context, Uri.fromFile(model)).build();
        // The renderable loads asynchronously, so the wait polls until the future is done; get
        // then returns at once or throws the load error.
        RestStandIn.waitFor(future::isDone);
        // The asset has one default style with no materials and an empty contents base URL.
        AssetInfo info = new Gson().fromJson("{\"asset_styles\":[{\"id\":\"s1\",\"is_default\":true,"
                + "\"asset_geometry_materials\":[]}],\"contentsBaseUrl\":\"\"}", AssetInfo.class);
        return new PlanedFigure(info, future.get());
    }

    /** Records what the SDK tells its listeners, in order. */
    static final class Events implements Figure.OnFigureStateListener, UBArViewer.UBArViewerListener,
            UBArViewer.UBArViewerMeasureListener, MeasureNode.UBMeasureStateListener {
        /**
         * Names are appended per call, so a test can check order with indexOf or compare the whole
         * list.
         */
        final List<String> list = new ArrayList<>();
        float length;

        public void onPrepared(Figure figure) { list.add("prepared"); }
        public void onNotPlaned(Figure figure) { list.add("notPlaned"); }
        public void onAmbiguousPlaned(Figure figure) { list.add("ambiguous"); }
        public void onPlaned(Figure figure) { list.add("planed"); }
        public void onPreviewPlaned(Figure figure) { list.add("previewPlaned"); }
        public void onSingleClick(Figure figure) { list.add("click"); }
        public void onLongClick(Figure figure) { list.add("longClick"); }
        public void onDoubleTab(Figure figure) { list.add("doubleTap"); }
        public void onSelected(Figure figure) { list.add("selected"); }
        public void onRotateChanged(Figure figure) { list.add("rotated"); }
        public void onScaleChanged(Figure figure) { list.add("scaled"); }
        public void onDetached() { list.add("detached"); }
        public void onLoadFail() { list.add("loadFail"); }
        public void onArViewerInitialized() { list.add("initialized"); }
        /**
         * Tracking states are recorded by their enum name, such as TooFarTrackable or
         * ExcessiveMotion, and measure states likewise, such as MEASURE_START.
         */
        public void onArViewerTrackingState(UBEnums.GuideTrackingState state) { list.add(state.name()); }
        public void onArViewerClick(boolean isTrackingMode) { list.add("viewerClick " + isTrackingMode); }
        public void onChangedMeasureState(UBEnums.MEASURE_STATE state) { list.add(state.name()); }
        /**
         * Hit found and not-found calls are not recorded, so they never appear in the lists tests
         * compare exactly.
         */
        public void onFindHitResult() { }
        public void onNotFindHitResult() { }
        public void onMeasureCancel() { list.add("measureCancel"); }
        /**
         * Only the latest length is kept, overwriting earlier ones, and nothing is added to the
         * list.
         */
        public void onMeasureChange(float len) { length = len; }
        public void onMeasureStart() { list.add("measureStart"); }
        public void onMeasureEnd() { list.add("measureEnd"); }
    }
}
