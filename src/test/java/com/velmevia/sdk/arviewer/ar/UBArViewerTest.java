/*
 * Drives UBArViewer and its UBArFragment through ArRun. It covers support checks from the reported
 * OpenGL version and session and behaviour setup from layout attributes. It follows a figure
 * through preview, drop, touch, pinch, scale and rotation, then checks light and shadows and the
 * ruler's measure states. It also covers a covering figure built from surveyed points, and the
 * guide and loading overlays. Camera poses and plane hits are set by hand, so each expected
 * position, scale or length can be worked out from them. Helpers place a figure, read its size
 * labels, check event order and dispatch one- or two-finger touches.
 */
package com.velmevia.sdk.arviewer.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ar.core.Camera;
import com.google.ar.core.Config;
import com.google.ar.core.Pose;
import com.google.ar.core.TrackingFailureReason;
import com.google.ar.core.TrackingState;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.collision.Box;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Color;
import com.google.ar.sceneform.rendering.ViewRenderable;
import com.google.gson.Gson;
import com.velmevia.sdk.arviewer.R;
import com.velmevia.sdk.arviewer.ar.behavior.RulerBehavior;
import com.velmevia.sdk.arviewer.ar.behavior.ViewRenderableVectorBehavior;
import com.velmevia.sdk.arviewer.ar.manager.BehaviorManager;
import com.velmevia.sdk.arviewer.ar.manager.UiManager;
import com.velmevia.sdk.arviewer.ar.node.Figure;
import com.velmevia.sdk.arviewer.ar.node.extension.CoveringFigure;
import com.velmevia.sdk.arviewer.ar.node.extension.PlanedFigure;
import com.velmevia.sdk.arviewer.ar.node.extension.UBSizeLineNode;
import com.velmevia.sdk.arviewer.ar.node.measure.MeasureNode;
import com.velmevia.sdk.arviewer.common.UBEnums;
import com.velmevia.sdk.arviewer.model.network.MaterialInfo;
import com.velmevia.sdk.arviewer.ui.view.GuideImageView;
import com.velmevia.sdk.arviewer.ui.view.LoadingDialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import testsupport.RestStandIn;

/** The AR viewer's jobs as a caller of the SDK reaches them, in a running activity. */
@RunWith(RobolectricTestRunner.class)
public class UBArViewerTest {
    /** A camera 1 m above the floor looking straight down. */
    private static Pose above(float x, float z) {
        // The quaternion (x -0.7071, w 0.7071) turns the camera -90° about the x axis, so its
        // forward -z points down. y 0 puts it 1 m above FLOOR at y -1.
        return new Pose(new float[] {x, 0f, z}, new float[] {-0.70710678f, 0f, 0f, 0.70710678f});
    }

    private static void assertAt(float x, float y, float z, Vector3 v) {
        // A 1e-3 tolerance allows float error of up to a millimetre in metre positions, or 0.001
        // in scales.
        assertEquals(x, v.x, 1e-3f);
        assertEquals(y, v.y, 1e-3f);
        assertEquals(z, v.z, 1e-3f);
    }

    private static void before(List<String> events, String first, String then) {
        // Passes when first occurs and its first occurrence comes before the last occurrence of
        // then; the whole list is printed on failure.
        assertTrue(events + "", events.indexOf(first) >= 0 && events.indexOf(first) < events.lastIndexOf(then));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at (x, y) whose down time and event time are both now, with no
        // meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A figure previewed at a plane hit and dropped on it. */
    private static PlanedFigure placed(ArRun run) throws Exception {
        PlanedFigure figure = run.figure();
        // The hit at (0, -1, -1), 1.4 away, is on the last frame when attachFigure previews.
        run.frame(Pose.IDENTITY, ArRun.hit(0f, -1f, -1f, 1.4f));
        run.viewer.attachFigure(figure);
        // 200 ms let the preview settle, and 1000 ms after dropFigure let the drop complete before
        // the figure is returned.
        ArRun.idle(200);
        run.viewer.dropFigure();
        ArRun.idle(1000);
        return figure;
    }

    private static String label(Figure figure, String name) {
        // Size labels are children of the selected-box node named widthLabel, heightLabel or
        // depthLabel. Their text sits in tv_size of each ViewRenderable's view, and the method
        // returns null when no child has the name.
        for (Node node : figure.getSelectedBoxNode().getChildren()) {
            if (name.equals(node.getName())) {
                return ((TextView) ((ViewRenderable) node.getRenderable()).getView().findViewById(R.id.tv_size)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void supportFollowsTheDevicesOpenGlVersion() {
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        List<Boolean> answers = new ArrayList<>();
        // Each of the two reported versions is checked with both viewers and each callback appends
        // its answer. The expected list is therefore both answers for the first version, then both
        // for the second.
        for (int version : new int[] {0x30000, 0x20000}) {
            gl.reqGlEsVersion = version;
            shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
            UBArViewer.Companion.isSupported(context, supported -> {
                answers.add(supported);
                return Unit.INSTANCE;
            });
            UBProductViewer.Companion.isSupported(context, supported -> {
                answers.add(supported);
                return Unit.INSTANCE;
            });
        }
        assertEquals(List.of(true, true, false, false), answers);
    }

    @Test
    public void layoutAttributesConfigureTheSessionAndBehavior() throws Exception {
        // Values are parsed from strings: vertical sets vertical plane finding, false for auto
        // focus gives FIXED focus, and ruler picks RulerBehavior.
        ArRun run = new ArRun(R.attr.ub_findPlaneMode, "vertical", R.attr.ub_autoFocus, "false", R.attr.ub_behaviorMode, "ruler");
        run.viewer.setArViewerListener(run.events);
        run.validated();
        Config config = run.fragment.getArSceneView().getSession().getConfig();
        assertEquals(Config.PlaneFindingMode.VERTICAL, config.getPlaneFindingMode());
        assertEquals(Config.FocusMode.FIXED, config.getFocusMode());
        // These attributes do not set update mode or light estimation, so the values show the
        // session's fixed choices.
        assertEquals(Config.UpdateMode.LATEST_CAMERA_IMAGE, config.getUpdateMode());
        assertEquals(Config.LightEstimationMode.AMBIENT_INTENSITY, config.getLightEstimationMode());
        assertTrue(run.fragment.behavior instanceof RulerBehavior);
        // The scene's own sunlight is off after setup; a later changeLight turns it back on.
        assertFalse(run.fragment.getArSceneView().getScene().getSunlight().isEnabled());
        assertTrue(run.events.list.contains("initialized"));

        // An unknown plane mode turns plane finding off; the behaviour can be changed later.
        ArRun other = new ArRun(R.attr.ub_findPlaneMode, "sideways").validated();
        assertEquals(Config.PlaneFindingMode.DISABLED, other.fragment.getArSceneView().getSession().getConfig().getPlaneFindingMode());
        // Without ub_behaviorMode the fragment uses ViewRenderableVectorBehavior until
        // setARBehavior changes it.
        assertTrue(other.fragment.behavior instanceof ViewRenderableVectorBehavior);
        other.viewer.setARBehavior(com.velmevia.sdk.arviewer.common.UBEnums.BehaviorMode.RULER);
        assertTrue(other.fragment.behavior instanceof RulerBehavior);
    }

    @Test
    public void figurePreviewsAboveAPlaneHitAndDropsOntoIt() throws Exception {
        ArRun run = new ArRun(R.attr.ub_useDefaultPlaneGuide, "true").validated();
        run.viewer.setFigureStateListener(run.events);
        PlanedFigure figure = run.figure();
        run.frame(Pose.IDENTITY, ArRun.hit(0.2f, -1f, -1.1f, 1f));
        run.viewer.attachFigure(figure);
        ArRun.idle(200);
        assertTrue(figure.isPreviewing());
        // The previewed figure floats 0.2 m above the hit: y is -1 + 0.2 = -0.8, with x 0.2 and z
        // -1.1 unchanged.
        assertAt(0.2f, -0.8f, -1.1f, figure.getActionNode().getWorldPosition());
        // ib_check is in the fragment's view only while the preview lasts; after the drop it is
        // gone.
        assertNotNull(run.fragment.getView().findViewById(R.id.ib_check));

        run.viewer.dropFigure();
        ArRun.idle(1000);
        assertFalse(figure.isPreviewing());
        // Dropping lowers the figure onto the hit itself, and its scale stays at the first scale
        // of 100.
        assertAt(0.2f, -1f, -1.1f, figure.getActionNode().getWorldPosition());
        assertAt(100f, 100f, 100f, figure.getActionNode().getLocalScale());
        assertTrue(run.fragment.getFigures().contains(figure));
        assertNull(run.fragment.getView().findViewById(R.id.ib_check));
        // Events must arrive as prepared, then previewPlaned, then planed.
        before(run.events.list, "prepared", "previewPlaned");
        before(run.events.list, "previewPlaned", "planed");
    }

    @Test
    public void theOriginalModeAddsTheFigureOnceAndShowsItsPreviewAndDrop() throws Exception {
        ArRun run = new ArRun(R.attr.ub_behaviorMode, "original").validated();
        PlanedFigure figure = run.figure();
        run.frame(Pose.IDENTITY, ArRun.hit(0.2f, -1f, -1.1f, 1f));
        run.viewer.attachFigure(figure);
        ArRun.idle(200);
        assertTrue(figure.isPreviewing());
        assertTrue(figure.isVisibility());
        assertAt(0.2f, -0.8f, -1.1f, figure.getActionNode().getWorldPosition());

        run.viewer.dropFigure();
        ArRun.idle(1000);
        assertFalse(figure.isPreviewing());
        assertTrue(figure.isVisibility());
        assertAt(0.2f, -1f, -1.1f, figure.getActionNode().getWorldPosition());
        // List.of(figure) fails if the figure was added twice.
        assertEquals(List.of(figure), run.fragment.getFigures());
    }

    @Test
    public void withoutAPlanedPreviewNothingDropsAndTheGuideAsksForAFloor() throws Exception {
        ArRun run = new ArRun(R.attr.ub_useDefaultPlaneGuide, "true");
        run.viewer.setArViewerListener(run.events);
        run.validated();
        run.viewer.setFigureStateListener(run.events);
        PlanedFigure figure = run.figure();
        // The only hit lies off the detected plane's polygon.
        run.frame(Pose.IDENTITY, ArRun.hit(3f, -1f, -1f, 1f));
        // FLOOR's corners lie at ±1, so a hit at x 3 misses it and the preview never becomes
        // planed.
        run.viewer.attachFigure(figure);
        ArRun.idle(400);
        View guide = run.fragment.getView();
        // With no planed preview, the guide animation shows with the first find-plane text.
        assertEquals(View.VISIBLE, guide.findViewById(R.id.lottie_guide).getVisibility());
        assertEquals(run.activity.getString(R.string.ar_guide_find_plane_1), ((TextView) guide.findViewById(R.id.tv_guide)).getText().toString());
        run.viewer.dropFigure();
        ArRun.idle(600);
        // Here dropFigure does nothing: no planed event, no figure in the list and no parent for
        // the figure.
        assertFalse(run.events.list.contains("planed"));
        assertTrue(run.fragment.getFigures().isEmpty());
        assertNull(figure.getParent());

        // Plane hits too far or too near, and a lost camera, are told to the viewer's listener.
        run.frame(Pose.IDENTITY, ArRun.hit(0f, -1f, -1f, 2f));
        run.frame(Pose.IDENTITY, ArRun.hit(0f, -1f, -1f, 0.1f));
        run.frame(new Camera(Pose.IDENTITY, TrackingState.PAUSED, TrackingFailureReason.EXCESSIVE_MOTION));
        List<String> events = run.events.list;
        // Order is checked with before, since the list may hold repeated states.
        before(events, "TooFarTrackable", "TooCloseTrackable");
        before(events, "TooCloseTrackable", "ExcessiveMotion");
    }

    @Test
    public void planeGuideCancelDiscardsThePreview() throws Exception {
        ArRun run = new ArRun(R.attr.ub_useDefaultPlaneGuide, "true").validated();
        run.viewer.setFigureStateListener(run.events);
        PlanedFigure figure = run.figure();
        run.frame(Pose.IDENTITY, ArRun.hit(0f, -1f, -1f, 1f));
        run.viewer.attachFigure(figure);
        ArRun.idle(200);
        // Cancelling from the guide detaches the preview, clears the selection, reports detached
        // and leaves the static IS_PREVIEW_FIGURE_IN_PLANE flag false.
        run.fragment.getView().findViewById(R.id.ib_cancel).performClick();
        ArRun.idle(200);
        assertNull(figure.getParent());
        assertNull(run.fragment.getSelectedFigure());
        assertTrue(run.events.list.contains("detached"));
        assertFalse(UBArFragment.IS_PREVIEW_FIGURE_IN_PLANE);
    }

    @Test
    public void aPlacedFigureIsSelectedByTouchThenScaledTurnedAndRemoved() throws Exception {
        ArRun run = new ArRun();
        run.viewer.setArViewerListener(run.events);
        run.validated();
        run.viewer.setFigureStateListener(run.events);
        PlanedFigure figure = placed(run);
        View scene = run.fragment.getArSceneView();
        // A down and an up at the view's centre make a single tap. The figure reports click and
        // the viewer reports a click with tracking mode true.
        touch(scene, MotionEvent.ACTION_DOWN, scene.getWidth() / 2f, scene.getHeight() / 2f);
        touch(scene, MotionEvent.ACTION_UP, scene.getWidth() / 2f, scene.getHeight() / 2f);
        assertTrue(run.events.list.contains("click"));
        assertTrue(run.events.list.contains("viewerClick true"));

        figure.setSelectFigure(true);
        ArRun.idle(100);
        assertTrue(figure.isSelected());
        // The labels read the 0.00805 × 0.008 × 0.006 model at scale 100.
        assertEquals("80.5cm", label(figure, "widthLabel"));
        assertEquals("80cm", label(figure, "heightLabel"));
        assertEquals("60cm", label(figure, "depthLabel"));

        run.fragment.changeScaleFigure(50f, false);
        // 150 is not applied, so the scale stays at the 50 just set.
        run.fragment.changeScaleFigure(150f, false);
        assertAt(50f, 50f, 50f, figure.getActionNode().getLocalScale());
        run.fragment.changeRotationFigure(90f, false);
        assertEquals(90f, run.fragment.getFigureRotation(), 0f);
        // A 90° turn about the up axis; only the y component is compared, with a 1e-4 tolerance.
        Quaternion turned = Quaternion.axisAngle(Vector3.up(), 90f);
        assertEquals(turned.y, figure.getActionNode().getLocalRotation().y, 1e-4f);
        assertTrue(run.events.list.contains("scaled"));
        assertTrue(run.events.list.contains("rotated"));
        run.events.list.clear();
        // The list was cleared, so rotated must come from this call; with true, 600 ms of looper
        // time pass before the check.
        run.fragment.changeRotationFigure(180f, true);
        ArRun.idle(600);
        assertTrue(run.events.list.contains("rotated"));
        // The default size puts the largest side (80.5 cm at 100) at 1 m.
        run.fragment.setFigureDefaultSize();
        // 100 / 0.805 ≈ 124.2 on every axis, which makes the 0.00805 width exactly 1 m.
        assertAt(100f / 0.805f, 100f / 0.805f, 100f / 0.805f, figure.getActionNode().getLocalScale());

        run.viewer.setAllUnSelected();
        assertFalse(figure.isSelected());
        // Unselecting detaches the selected-box node from the figure.
        assertNull(figure.getSelectedBoxNode().getParent());
        run.viewer.removeAllFigures();
        assertNull(figure.getParent());
        assertTrue(run.fragment.getFigures().isEmpty());
    }

    @Test
    public void pinchingScalesBetweenTheLimitsAndRelabelsTheSize() throws Exception {
        ArRun run = new ArRun().validated();
        PlanedFigure figure = placed(run);
        figure.setSelectFigure(true);
        View scene = run.fragment.getArSceneView();
        // Two fingers go down 100 px apart; the pointer-down action carries pointer index 1 in its
        // index bits.
        pinch(scene, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f);
        pinch(scene, MotionEvent.ACTION_MOVE, 300f);
        // Spreading to 300 and then 3000 px asks for far more than the scale of 100, yet the scale
        // stays at 100.
        pinch(scene, MotionEvent.ACTION_MOVE, 3000f);
        ArRun.idle(50);
        assertAt(100f, 100f, 100f, figure.getActionNode().getLocalScale());
        // Closing to 10 px asks for far less. The scale stops at 20, and the width label becomes
        // 0.00805 × 20 m = 16.1 cm.
        pinch(scene, MotionEvent.ACTION_MOVE, 10f);
        ArRun.idle(50);
        assertAt(20f, 20f, 20f, figure.getActionNode().getLocalScale());
        assertEquals("16.1cm", label(figure, "widthLabel"));
        pinch(scene, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10f);
        // Lifting the second finger ends the size change on the selected box.
        assertFalse(figure.getSelectedBoxNode().getChangeSize());
    }

    /** Two fingers gap pixels apart across the view's middle. */
    private static void pinch(View view, int action, float gap) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits gap/2 left of centre and pointer 1 gap/2 right, so the fingers are
            // gap apart; gap 100 gives x = centre − 50 and centre + 50.
            coords[i].x = view.getWidth() / 2f + (i == 0 ? -gap : gap) / 2f;
            coords[i].y = view.getHeight() / 2f;
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0));
    }

    @Test
    public void shadowsAndLightFollowTheCallsAndTheCameraLight() throws Exception {
        ArRun run = new ArRun().validated();
        // A frame with no hits still carries the light estimate. The sun light's g and b take the
        // color correction's 0.5 and 0.25.
        run.frame(Pose.IDENTITY);
        Color light = UBArFragment.getSunLightNode(run.fragment).getLight().getColor();
        assertEquals(0.5f, light.g, 1e-4f);
        assertEquals(0.25f, light.b, 1e-4f);
        run.viewer.setShadowEnable(false);
        // With shadows off, the plane renderer no longer receives shadows.
        assertFalse(run.fragment.getArSceneView().getPlaneRenderer().isShadowReceiver());
        run.viewer.setShadowDirection(1f, 0f, 1f);
        assertAt(0.573462f, -0.819232f, 0f, UBArFragment.getSunLightNode(run.fragment).getForward());
        // A light asked for takes the scene's sunlight, which the setup had turned off.
        run.fragment.changeLight(Vector3.down(), 0xFFFFFFFF);
        assertTrue(run.fragment.getArSceneView().getScene().getSunlight().isActive());
    }

    @Test
    public void rulerMeasuresTheDistanceBetweenTwoHits() throws Exception {
        ArRun run = new ArRun(R.attr.ub_behaviorMode, "ruler");
        run.viewer.setArViewerMeasureListener(run.events);
        // true turns on the auto scale of the end marks that is checked below.
        run.viewer.setMeasureStateListener(run.events, true);
        run.validated();
        run.viewer.startARRuler();
        // The first setMeasure fixes the start at the hit (0, -1, -1).
        run.frame(Pose.IDENTITY, ArRun.hit(0f, -1f, -1f, 1.4f));
        run.viewer.setMeasure();
        // Moving the hit to (0.3, -1, -1.4) gives √(0.3² + 0.4²) = 0.5 m, which is reported as
        // 500.
        run.frame(Pose.IDENTITY, ArRun.hit(0.3f, -1f, -1.4f, 1.7f));
        assertEquals(500f, run.events.length, 0.01f);
        run.viewer.setMeasure();
        ArRun.idle(50);
        // The second setMeasure ends the measure and keeps its size of 500.
        assertEquals(500f, run.viewer.getMeasureSize(), 0.01f);
        // The exact list holds because Events records no per-frame hit calls and stores lengths
        // instead of listing them.
        assertEquals(List.of("measureStart", "MEASURE_START", "measureEnd", "MEASURE_END"), run.events.list);

        // With auto scale the two end marks grow with their distance from the camera.
        List<Float> marks = new ArrayList<>();
        run.fragment.getArSceneView().getScene().callOnHierarchy(node -> {
            if (node.getRenderable() instanceof ViewRenderable && ((ViewRenderable) node.getRenderable()).getView().findViewById(R.id.iv_measure_point) != null) {
                marks.add(node.getWorldScale().x);
            }
        });
        marks.sort(null);
        assertEquals(2, marks.size());
        // Each mark's world scale equals its distance from the camera at the origin: √(0 + 1 + 1)
        // = √2 for the start and √(0.09 + 1 + 1.96) = √3.05 for the end. Sorting puts the start
        // first.
        assertEquals((float) Math.sqrt(2), marks.get(0), 1e-3f);
        assertEquals((float) Math.sqrt(1 + 0.09 + 1.96), marks.get(1), 1e-3f);

        // The next setMeasure finishes the measure; clearing takes its marks and line off the scene.
        run.viewer.setMeasure();
        assertEquals("MEASURE_FINISH", run.events.list.get(run.events.list.size() - 1));
        run.viewer.clearARRuler();
        List<Node> drawn = new ArrayList<>();
        run.fragment.getArSceneView().getScene().callOnHierarchy(node -> {
            // Only ViewRenderable nodes that are still attached count, so an empty list means
            // every mark and label left the scene.
            if (node.getRenderable() instanceof ViewRenderable && node.getParent() != null) drawn.add(node);
        });
        assertEquals(List.of(), drawn);
        assertEquals("NONE", run.events.list.get(run.events.list.size() - 1));

        run.viewer.closeARRuler(false);
        // Closing empties the behaviour's measure list, and the size then reads -1.
        assertTrue(((RulerBehavior) run.fragment.behavior).getMeasureNodeList().isEmpty());
        assertEquals(-1f, run.viewer.getMeasureSize(), 0f);
    }

    @Test
    public void theRulerMeasuresClearsAndCancelsWithoutAMeasureListener() throws Exception {
        // The same steps with no listeners set must still run to the end, leave no queued measure
        // tasks and keep the last size of 500.
        ArRun run = new ArRun(R.attr.ub_behaviorMode, "ruler").validated();
        run.viewer.startARRuler();
        run.frame(Pose.IDENTITY, ArRun.hit(0f, -1f, -1f, 1.4f));
        run.viewer.setMeasure();
        run.frame(Pose.IDENTITY, ArRun.hit(0.3f, -1f, -1.4f, 1.7f));
        run.viewer.setMeasure();
        run.viewer.setMeasure();
        run.viewer.clearARRuler();
        run.viewer.cancelMeasure();
        assertTrue(run.fragment.measureNodesTaskQueue.isEmpty());
        assertEquals(500f, run.viewer.getMeasureSize(), 0.01f);
    }

    @Test
    public void theRulerSensorRunsWhileResumedAndADestroyedFragmentIsLetGo() throws Exception {
        ArRun run = new ArRun(R.attr.ub_behaviorMode, "ruler");
        SensorManager sensors = (SensorManager) run.activity.getSystemService(Context.SENSOR_SERVICE);
        // A rotation vector sensor is added so the fragment has one to listen to while the ruler
        // runs.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        run.validated();
        run.viewer.startARRuler();
        run.controller.pause();
        // Pausing unregisters the fragment from the sensor, and resuming registers it again.
        assertFalse(shadowOf(sensors).hasListener(run.fragment));
        run.controller.resume();
        assertTrue(shadowOf(sensors).hasListener(run.fragment));
        run.controller.pause().stop().destroy();
        // After destroy, the BehaviorManager for this activity no longer holds the fragment.
        assertNull(BehaviorManager.Companion.getInstance(run.activity).getUbArFragment());
    }

    @Test
    public void cancellingAStartedMeasureDropsItsStartPoint() throws Exception {
        ArRun run = new ArRun(R.attr.ub_behaviorMode, "ruler");
        run.viewer.setArViewerMeasureListener(run.events);
        run.viewer.setMeasureStateListener(run.events, false);
        run.validated();
        run.viewer.startARRuler();
        run.viewer.setMeasure();
        assertEquals(List.of("NONE"), run.events.list); // nothing to measure from before a plane is hit
        run.events.list.clear();
        run.frame(Pose.IDENTITY, ArRun.hit(0f, -1f, -1f, 1.4f));
        // With a hit on the frame, setMeasure starts a measure; cancelMeasure then drops its
        // start, returns to NONE and leaves the size at -1.
        run.viewer.setMeasure();
        run.viewer.cancelMeasure();
        assertEquals(List.of("measureStart", "MEASURE_START", "measureCancel", "NONE"), run.events.list);
        assertEquals(-1f, run.viewer.getMeasureSize(), 0f);
    }

    @Test
    public void aSizeLineAndAMeasureBuiltWithoutACameraKeepUpdating() throws Exception {
        ArRun run = new ArRun().validated();
        Scene scene = run.fragment.getArSceneView().getScene();
        // Both nodes are built with null where a camera would go; the frame and the 500 ms of
        // looper time below show that they still update.
        UBSizeLineNode line = new UBSizeLineNode(run.activity, null, 0.5f, Vector3.zero(),
                UBEnums.FigureSizeLabelType.WIDTH, false, Vector3.one());
        line.setParent(scene);
        line.setLifecycleListener(true);
        line.showFadeIn(null);
        MeasureNode measure = new MeasureNode(0, run.activity, null, false);
        measure.setMeasureStateListener(run.events);
        measure.setAttachPlane(null, scene);
        measure.setMeasure(run.fragment.getArSceneView().getSession().createAnchor(Pose.makeTranslation(0f, -1f, -1f)), scene);
        run.frame(Pose.IDENTITY);
        ArRun.idle(500);
        // The width line ends up rotated by the Euler angles (90, 0, -90); only x is compared.
        assertEquals(Quaternion.eulerAngles(new Vector3(90f, 0f, -90f)).x, line.getLocalRotation().x, 1e-4f);
        // The length is the anchor's distance from the identity camera, √(0 + 1 + 1) m, in
        // thousandths: 1000 × √2 ≈ 1414.2.
        assertEquals(1000f * (float) Math.sqrt(2), run.events.length, 0.1f);
    }

    @Test
    public void coveringSurveysAnOutlineAndCoversIt() throws Exception {
        ArRun run = new ArRun(R.attr.ub_behaviorMode, "cover").validated();
        run.viewer.setFigureStateListener(run.events);
        MaterialInfo material = new Gson().fromJson("{\"data\":{\"color_diffuse\":[0.5,0.4,0.3],\"attr_opacity\":1}}", MaterialInfo.class);
        CoveringFigure figure = new CoveringFigure(material, null);
        run.fragment.addOnBoardTaskQueue(figure);
        // The covering figure is queued on the fragment and the scene-update hook is turned on
        // before any point is surveyed.
        run.fragment.setCoveringSceneUpdateListener(true);
        // Found floor, then four corners of a 1 m square and a fifth point that closes it, then build.
        float[][] points = {{0f, -1f}, {-0.5f, -1.5f}, {0.5f, -1.5f}, {0.5f, -0.5f}, {-0.5f, -0.5f}, {-0.48f, -1.5f}, {0f, -1f}};
        for (float[] p : points) {
            // Each point is hit from a camera straight above it and 1 m up, so the hit lies at (x,
            // -1, z) with distance 1.
            run.frame(above(p[0], p[1]), ArRun.hit(p[0], -1f, p[1], 1f));
            // setSurveyPlane takes the current hit. The sixth point lies 2 cm from the first
            // corner, (-0.5, -1.5), and the last returns to the centre.
            run.fragment.setSurveyPlane();
            // The surveyed plane takes touches once its texture has loaded on a loader thread.
            RestStandIn.waitFor(() -> figure.getRootPlaneNode().getCollisionShape() != null);
        }
        // Building takes the surveying plane off the scene, which the wait polls for.
        RestStandIn.waitFor(() -> figure.getRootPlaneNode().getParent() == null);
        assertEquals(CoveringFigure.COVERING_STATUS.SURVEYING_ANCHOR, figure.getCoveringStatus());
        assertEquals(1, figure.getChildren().size());
        Node cover = figure.getChildren().get(0);
        Box box = (Box) cover.getRenderable().getCollisionShape();
        // The cover's box is 1 × 0 × 1, matching the square's 1 m sides, and its centre maps to
        // world (0, -1, -1), the square's centre on the floor.
        assertAt(1f, 0f, 1f, box.getSize());
        assertAt(0f, -1f, -1f, cover.localToWorldPoint(box.getCenter()));
        assertNull(figure.getRootPlaneNode().getParent());
        assertEquals(com.velmevia.sdk.arviewer.ar.behavior.Behavior.STATUS.FINISHED, run.fragment.currentStatus);
        assertTrue(run.events.list.contains("planed"));
    }

    @Test
    public void guidesAndTheLoadingOverlayShowOverTheScene() throws Exception {
        ArRun run = new ArRun().validated();
        ViewGroup root = (ViewGroup) run.fragment.getView();
        UiManager ui = run.viewer.getUiManager();
        ui.setGuideText("Point at the floor");
        // Each overlay is added as the fragment view's last child, so the last child is read right
        // after each call.
        TextView text = (TextView) root.getChildAt(root.getChildCount() - 1);
        assertEquals("Point at the floor", text.getText().toString());
        text.performClick();
        // Tapping the guide text hides it.
        assertEquals(View.GONE, text.getVisibility());

        ui.changeGuideImage(run.activity.getDrawable(R.drawable.img_guide_floor_detection));
        View image = root.getChildAt(root.getChildCount() - 1);
        assertTrue(image instanceof GuideImageView);
        // The guide image starts with an animation, and hideGuideImageView sets it GONE.
        assertNotNull(image.getAnimation());
        ui.hideGuideImageView();
        assertEquals(View.GONE, image.getVisibility());
        ui.setPlaneDiscoverGuide(true);
        assertNotNull(((ImageView) root.findViewById(R.id.iv_gif)).getDrawable());

        run.viewer.setLoadingProgress(true);
        // The loading view is added on true and removed on false, so the last child changes back.
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof LoadingDialogView);
        run.viewer.setLoadingProgress(false);
        assertFalse(root.getChildAt(root.getChildCount() - 1) instanceof LoadingDialogView);

        Bitmap shot = run.viewer.takeScreenShot();
        // The screenshot takes the scene view's exact width and height.
        assertEquals(run.fragment.getArSceneView().getWidth(), shot.getWidth());
        assertEquals(run.fragment.getArSceneView().getHeight(), shot.getHeight());
    }
}
