/*
 * Runs an ARCore session inside a Sceneform fragment and passes per-frame placement results to a
 * swappable Behavior (preview, covering or ruler). Each scene update listener hit-tests the screen
 * centre and sorts the frame into planed, ambiguous or not planed. It hands the pose to the
 * behavior and reports changes of currentStatus and trackingState to the registered listeners only
 * on transitions. setAttributesAfterViewCreated must run first, because it sets the context,
 * builds the scene and session, and creates the behavior that every listener and setter
 * dereferences. A rotation-vector sensor fills rotationMatrix, which the ruler listener reads to
 * choose its guidance message. A separate light listener feeds ARCore light estimates to the
 * custom sun light node.
 */
package com.velmevia.sdk.arviewer.ar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.ar.core.Anchor;
import com.google.ar.core.Config;
import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.LightEstimate;
import com.google.ar.core.Plane;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.Trackable;
import com.google.ar.core.TrackingFailureReason;
import com.google.ar.core.TrackingState;
import com.google.ar.core.exceptions.UnavailableApkTooOldException;
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableSdkTooOldException;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.HitTestResult;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.collision.Ray;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Color;
import com.google.ar.sceneform.rendering.Light;
import com.google.ar.sceneform.rendering.Material;
import com.google.ar.sceneform.rendering.Texture;
import com.google.ar.sceneform.ux.ArFragment;
import com.velmevia.sdk.arviewer.ar.behavior.Behavior;
import com.velmevia.sdk.arviewer.ar.behavior.Behavior.STATUS;
import com.velmevia.sdk.arviewer.ar.behavior.CoveringBehavior;
import com.velmevia.sdk.arviewer.ar.behavior.RulerBehavior;
import com.velmevia.sdk.arviewer.ar.manager.BehaviorManager;
import com.velmevia.sdk.arviewer.ar.manager.UiManager;
import com.velmevia.sdk.arviewer.ar.manager.ViewManager;
import com.velmevia.sdk.arviewer.ar.node.Figure;
import com.velmevia.sdk.arviewer.ar.node.base.UBSunLightNode;
import com.velmevia.sdk.arviewer.ar.node.extension.CoveringFigure.COVERING_STATUS;
import com.velmevia.sdk.arviewer.ar.node.measure.MeasureNode;
import com.velmevia.sdk.arviewer.common.UBEnums.BehaviorMode;
import com.velmevia.sdk.arviewer.common.UBEnums.FindPlaneMode;
import com.velmevia.sdk.arviewer.common.UBEnums.GuideTrackingState;
import com.velmevia.sdk.arviewer.common.UBEnums.LIGHT_DIRECTION;
import com.velmevia.sdk.arviewer.common.UBEnums.MEASURE_STATE;
import com.velmevia.sdk.arviewer.model.UBarViewerAttr;
import com.velmevia.sdk.arviewer.model.network.Api;
import com.velmevia.sdk.arviewer.model.network.UBCategoryAsset;
import com.velmevia.sdk.arviewer.ui.view.LoadingDialogView;
import com.velmevia.sdk.arviewer.ui.view.UBPlaneGuideView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Acts as its own Figure.OnFigureStateListener, forwarding figure callbacks to
 * mFigureStateListener, and as the SensorEventListener for the rotation-vector sensor.
 */
public class UBArFragment extends ArFragment implements Figure.OnFigureStateListener, SensorEventListener {

    /**
     * Holds figures waiting to be placed; addOnBoardTaskQueue appends, the plane guide's cancel
     * action clears it, and dropFigure keeps the preview listener running while it is non-empty.
     */
    public Queue<Figure> onBoardTaskQueue = new LinkedList<>();
    /**
     * Receives a measure node each time setMeasure sees MEASURE_FINISH; clearMeasures drains it
     * and detaches every node.
     */
    public Queue<MeasureNode> measureNodesTaskQueue = new LinkedList<>();

    /**
     * Static, so shared by every instance. Only the preview listener sets it true, when the centre
     * hit lies inside a plane polygon, and dropFigure refuses to place a figure unless it is true.
     */
    public static Boolean IS_PREVIEW_FIGURE_IN_PLANE = false;

    /**
     * Changes here trigger listener callbacks only on transition, so repeated frames in the same
     * state stay silent.
     */
    public STATUS currentStatus = STATUS.NOT_PLANED;

    /**
     * Static and written only from the attributes in setAttributesAfterViewCreated.
     */
    public static boolean mIsInfinityMode = false;

    /**
     * Set by clicks, touch callbacks and setSelectedFigure; most figure setters below are no-ops
     * while it is null.
     */
    private Figure selectedFigure = null;
    private UBSunLightNode sunLightNode = null;

    /**
     * onSceneTouch matches touched node names against this list, and clearFigures detaches and
     * empties it.
     */
    private ArrayList<Figure> figures = new ArrayList<>();
    private ArrayList<Anchor> anchors = new ArrayList<>();
    private ArrayList<UBCategoryAsset> categoryAssets = new ArrayList<>();
    private ArrayList<Api.Event> events = new ArrayList<>();
    private UBPlaneGuideView planeGuideView;
    private Context context;

    /**
     * Read by configureSession when the scene is created, so changing it later has no effect on an
     * existing session.
     */
    private FindPlaneMode findPlaneMode = FindPlaneMode.HORIZONTAL;
    /**
     * Changes only to VERTICAL, in setAttributesAfterViewCreated; the ruler listener then skips
     * every hit that is not a vertical plane, and with the default value it accepts any hit.
     */
    private Plane.Type planeType = Plane.Type.HORIZONTAL_DOWNWARD_FACING;

    private UiManager uiManager;

    private boolean enableAutoFocus = true;
    private boolean usePlaneGuide = true;
    public boolean mUsedDefaultProducts = true;

    /**
     * Every update listener and the setXSceneUpdateListener(true) methods call into this, so
     * setBehavior must have run before any of them.
     */
    public Behavior behavior;
    private BehaviorMode behaviorMode = BehaviorMode.VIEWRENDERABLE_VECTOR_RETICLE;
    public Figure.OnFigureStateListener mFigureStateListener;
    /**
     * Counts consecutive frames whose hit test returned results but no hit inside a plane polygon.
     * The value is read before the increment, so with a threshold of 12 the 13th such frame is the
     * first to reach onAmbiguous.
     */
    private AtomicInteger ambiguousCount = new AtomicInteger();
    private int ambiguousThreshold = 12;
    /**
     * Receives the four colour-correction components from ARCore's light estimate; only the first
     * three become the light colour.
     */
    private float[] colorCorrection = new float[4];
    /**
     * Sixteen elements, so SensorManager fills it as a 4x4 matrix; the ruler listener reads only
     * element 1.
     */
    private final float[] rotationMatrix = new float[16];
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Set while the ruler listener is registered, so a resume registers the sensor again.
     */
    private boolean rulerOn = false;
    /**
     * The last value sent through onArViewerTrackingState, compared before each send so a state is
     * reported once per change.
     */
    private GuideTrackingState trackingState = GuideTrackingState.Noraml;

    /**
     * Passed to UiManager in createScene, so it has to be set before that call to reach the UI
     * manager.
     */
    public UBArViewer.UBArViewerListener mArViewerListener;
    public UBArViewer.UBArViewerMeasureListener arMeasureListener;

    /**
     * Overwritten by whichever update listener ran last in the frame; each listener re-reads it
     * rather than trusting another's value.
     */
    private Frame frame;

    public static final String TAG_CLOSE_BUTTON = "Close";
    public static final String TAG_SHADOW_SWITCH = "Shadow";
    public static final String TAG_CAPTURE_BUTTON = "Capture";
    public static final String TAG_FIGURE_LIST_BUTTON = "FigureList";
    public static final String TAG_FIGURE_INFO_BUTTON = "FigureInfo";
    public static final String TAG_FIGURE_DELETE_BUTTON = "Delete";
    public static final String TAG_FIGURE_CLEAR_BUTTON = "FigureClear";

    /**
     * Distances in metres from ARCore hit results; beyond 1.5 the preview and ruler listeners
     * report TooFarTrackable, below 0.2 TooCloseTrackable.
     */
    private static float tooFarThreshold = 1.5f;
    private static float tooCloseThreshold = 0.2f;

    public MeasureNode.UBMeasureStateListener measureStateListener;

    /**
     * The scene's built-in sunlight is cleared and disabled so UBSunLightNode drives the
     * directional light. changeLight sets and enables the scene sunlight again.
     */
    private void setupSunLight() {
        // HDR light estimation is enabled before the built-in sunlight is cleared, so the scene
        // still receives an estimate while UBSunLightNode supplies the directional light.
        getArSceneView().getScene().setUseHdrLightEstimate(true);

        getArSceneView().getScene().getSunlight().setLight(null);
        getArSceneView().getScene().getSunlight().setEnabled(false);

        sunLightNode = new UBSunLightNode(getArSceneView().getScene());
    }

    /**
     * Reuses the view's session and its current config when one exists; otherwise it tries to
     * create a new session and config from the context. If session creation throws, the stack
     * trace is printed and both stay null, so nothing is configured and no session is attached.
     */
    private void configureSession(FindPlaneMode findMode, Boolean autoFocusMode) {
        Session session = null;
        Config config = null;

        if (getArSceneView().getSession() != null) {
            session = getArSceneView().getSession();
            config = getArSceneView().getSession().getConfig();
        } else {
            try {
                session = new Session(context);
            } catch (UnavailableArcoreNotInstalledException
                    | UnavailableApkTooOldException
                    | UnavailableSdkTooOldException
                    | UnavailableDeviceNotCompatibleException e) {
                e.printStackTrace();
            }

            // A config can only be built once a session exists, so a failed creation leaves config
            // null and the whole configuration block is skipped.
            if (session != null) config = new Config(session);
        }

        if (config != null) {
            // Maps the SDK's plane mode onto ARCore; NONE disables plane finding, so later hit
            // tests cannot return plane hits.
            switch (findMode) {
                case HORIZONTAL:
                    config.setPlaneFindingMode(Config.PlaneFindingMode.HORIZONTAL);
                    break;
                case VERTICAL:
                    config.setPlaneFindingMode(Config.PlaneFindingMode.VERTICAL);
                    break;
                case ALL:
                    config.setPlaneFindingMode(Config.PlaneFindingMode.HORIZONTAL_AND_VERTICAL);
                    break;
                case NONE:
                    config.setPlaneFindingMode(Config.PlaneFindingMode.DISABLED);
                    break;
            }

            // A true value selects continuous autofocus and a false value fixed focus.
            config.setFocusMode(autoFocusMode ? Config.FocusMode.AUTO : Config.FocusMode.FIXED);
            // LATEST_CAMERA_IMAGE makes ARCore's update return without waiting for a new camera
            // frame, matching Sceneform's render loop.
            config.setUpdateMode(Config.UpdateMode.LATEST_CAMERA_IMAGE);
            // AMBIENT_INTENSITY provides the pixel intensity and colour correction that
            // lightUpdateListener reads.
            config.setLightEstimationMode(Config.LightEstimationMode.AMBIENT_INTENSITY);

            // Configuring first and then handing the session to the view means the view starts
            // with the chosen plane, focus and light settings.
            if (session != null) {
                session.configure(config);
                getArSceneView().setupSession(session);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void createScene() {
        // The layout listener removes itself on first call, so the view size is captured and
        // onArViewerInitialized is fired exactly once per createScene.
        getArSceneView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Until this runs, both static sizes are 0 and every centre hit test probes screen
                // point (0, 0).
                SCENE_VIEW_SIZE.WIDTH = getArSceneView().getMeasuredWidth();
                SCENE_VIEW_SIZE.HEIGHT = getArSceneView().getMeasuredHeight();

                getArSceneView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (mArViewerListener != null) {
                    mArViewerListener.onArViewerInitialized();
                }
            }
        });

        uiManager = new UiManager(getContext(), this, mArViewerListener);
        uiManager.setPlaneDiscoverGuide(false);

        setupSunLight();

        // A session created here is handed to the view in configureSession, while an existing one
        // is only reconfigured.
        configureSession(findPlaneMode, enableAutoFocus);

        // Touch listener for selecting figures in the scene.
        getArSceneView().setOnTouchListener((view, event) -> onSceneTouch(view, event));

        // for Sensor
        try {
            // If the activity is gone or the service lookup throws, the catch logs it and
            // sensorManager stays null, which later null checks treat as no sensor.
            this.sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            this.sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

            // Seeds elements 0, 4, 8 and 12 with 1 before the first sensor event. Element 1, which
            // the ruler reads, stays 0, so until an event arrives the ruler reports
            // InsufficientFeatures rather than InsufficientVertical.
            rotationMatrix[0] = 1;
            rotationMatrix[4] = 1;
            rotationMatrix[8] = 1;
            rotationMatrix[12] = 1;
        } catch (Exception e) {
            Log.e("ARViewer", "Sensor service is not enabled : " + e.toString());
        }
    }

    public void setArViewerListener(UBArViewer.UBArViewerListener arViewerListener) {
        this.mArViewerListener = arViewerListener;
    }

    public void setArViewerMeasureListener(UBArViewer.UBArViewerMeasureListener arViewerMeasureListener){
        this.arMeasureListener = arViewerMeasureListener;
    }

    /**
     * Static holder of the scene view's measured size, shared by all instances and written once
     * per createScene by the layout listener.
     */
    public static class SCENE_VIEW_SIZE {
        public static int WIDTH = 0;
        public static int HEIGHT = 0;
    }

    /**
     * The figure callbacks below forward to mFigureStateListener when it is set; onSingleClick and
     * onLongClick also make the figure the selected one first.
     */
    @Override
    public void onPrepared(Figure model) {
        if (mFigureStateListener != null) mFigureStateListener.onPrepared(model);
    }

    @Override
    public void onPreviewPlaned(Figure model) {
        if (mFigureStateListener != null) mFigureStateListener.onPreviewPlaned(model);
    }

    @Override
    public void onPlaned(Figure model) {
        if (mFigureStateListener != null) mFigureStateListener.onPlaned(model);
    }

    @Override
    public void onAmbiguousPlaned(Figure model) {
        if (mFigureStateListener != null) mFigureStateListener.onAmbiguousPlaned(model);
    }

    @Override
    public void onNotPlaned(Figure model) {
        if (mFigureStateListener != null) mFigureStateListener.onNotPlaned(model);
    }

    @Override
    public void onLoadFail() {
        if (mFigureStateListener != null) mFigureStateListener.onLoadFail();
    }

    @Override
    public void onSelected(Figure model) {
    }

    @Override
    public void onDoubleTab(Figure model) {
    }

    @Override
    public void onSingleClick(Figure model) {
        selectedFigure = model;
        if (mFigureStateListener != null) mFigureStateListener.onSingleClick(model);
    }

    @Override
    public void onLongClick(Figure model) {
        selectedFigure = model;
        if (mFigureStateListener != null) mFigureStateListener.onLongClick(model);
    }

    @Override
    public void onRotateChanged(Figure model) {
        if (mFigureStateListener != null) mFigureStateListener.onRotateChanged(model);
    }

    @Override
    public void onScaleChanged(Figure model) {
        if (mFigureStateListener != null) mFigureStateListener.onScaleChanged(model);
    }

    @Override
    public void onDetached() {
        if (mFigureStateListener != null) mFigureStateListener.onDetached();
    }

    /**
     * Used as the exceptionally handler in setPlaneTexture, so a failed texture load completes the
     * chain with null and is otherwise ignored.
     */
    private static Void discardError(Throwable ignored) {
        return null;
    }

    /**
     * Sets both uvScale components to 0.0001, the value setPlaneDot(false) uses in place of the
     * tiled scale.
     */
    private static void setFineUvScale(Material mat) {
        mat.setFloat2(MATERIAL_UV, 1e-4f, 1e-4f);
    }

    private static void setMaterialTexture(Texture texture, Material material) {
        material.setTexture("texture", texture);
    }

    /**
     * The copy result is ignored; quitSafely stops the looper after pending messages, which lets
     * the join in takeScreenshot return.
     */
    private static void quitHandlerThread(HandlerThread handlerThread, int copyResult) {
        handlerThread.quitSafely();
    }

    private static void applyPlaneTexture(ArSceneView view, Texture texture) {
        // The plane material loads asynchronously, so the texture is applied only once the
        // material future completes.
        view.getPlaneRenderer().getMaterial().thenAccept(mat -> setMaterialTexture(texture, mat));
    }

    /**
     * Resets the colour to white before applying the UV scale, so a tint from changeVertexColor is
     * cleared when dots are turned on.
     */
    private static void applyTiledTexture(float s, float t, Material m) {
        m.setFloat3(MATERIAL_COLOR, new Color(1.0f, 1.0f, 1.0f));
        m.setFloat2(MATERIAL_UV, s, t);
    }

    /**
     * Passed as a Kotlin Function0 in onSceneTouch, so it returns a Unit-typed null after
     * recording the figure.
     */
    private Unit selectFigure(Figure figure) {
        selectedFigure = figure;
        return null;
    }

    /**
     * Removes the guide from the fragment's root view by its class name and marks it detached;
     * without a guide or with the guide disabled, nothing happens.
     */
    private void detachPlaneGuide() {
        if (usePlaneGuide && planeGuideView != null) {
            ViewManager.Companion.getInstance(context)
                    .setTarget((ViewGroup) getView())
                    .removeView(planeGuideView.getClass().getName());
            planeGuideView.setAttached(false);
        }
    }

    /**
     * The clearing counterpart of selectFigure, also handed to the figure in onSceneTouch.
     */
    private Unit clearSelectedFigure() {
        selectedFigure = null;
        return null;
    }

    /**
     * A static accessor taking the fragment, giving other classes the light node that
     * setupSunLight creates.
     */
    public static UBSunLightNode getSunLightNode(UBArFragment ubArFragment) {
        return ubArFragment.sunLightNode;
    }

    private static void setMaterialColor(float r, float g, float b, Material mat) {
        mat.setFloat3(MATERIAL_COLOR, r, g, b);
    }

    /**
     * Converts an ARGB int into a Sceneform Color before writing it to the material.
     */
    private static void setMaterialColorInt(int colorInt, Material material) {
        Color color = new Color(colorInt);
        material.setFloat3(MATERIAL_COLOR, color);
    }

    // Passed to CoveringBehavior; the covering listener branches on 0 and 1.
    private int coveringMode = 1;

    /**
     * Runs each frame while a figure is being previewed. It hit-tests the screen centre against
     * ARCore trackables and moves the behavior's preview to the first hit inside a plane polygon.
     * After enough frames of off-polygon hits it switches to the ambiguous state, and otherwise it
     * reports not planed. It also reports distance and tracking-failure states to
     * mArViewerListener.
     */
    private final Scene.OnUpdateListener previewUpdateListener =
            (frameTime) -> {
                try {
                    // The frame is null until the session has produced one, and the preview is
                    // then marked as not on a plane.
                    frame = getArSceneView().getArFrame();
                    if (frame == null) {
                        IS_PREVIEW_FIGURE_IN_PLANE = false;

                        return;
                    }

                    if (frame.getCamera().getTrackingState() == TrackingState.TRACKING) {
                        Pose pose = null;
                        float distance = 0.0f;

                        // Integer division gives the centre pixel; for a 1080 by 2220 view the
                        // probe is at (540, 1110).
                        List<HitResult> hitResults = frame.hitTest(SCENE_VIEW_SIZE.WIDTH / 2, SCENE_VIEW_SIZE.HEIGHT / 2);
                        boolean hitted = false;
                        // ARCore returns hits ordered by distance, so the nearest hit inside a
                        // plane polygon wins, and distance keeps that hit's value for the far and
                        // close checks below.
                        for (HitResult hit : hitResults) {
                            pose = hit.getHitPose();
                            Trackable trackable = hit.getTrackable();
                            distance = hit.getDistance();

                            // Hits on feature points, or on a plane outside its detected polygon,
                            // are skipped here and can only count toward the ambiguous state.
                            if (trackable instanceof Plane && ((Plane) trackable).isPoseInPolygon(pose)) {
                                IS_PREVIEW_FIGURE_IN_PLANE = true;

                                behavior.onPlaned(pose);

                                if (currentStatus != STATUS.PLANED) {
                                    currentStatus = STATUS.PLANED;

                                    // The guide switches to tap mode only on the transition into
                                    // PLANED, not on every planed frame.
                                    if (planeGuideView != null) planeGuideView.setViewMode(UBPlaneGuideView.PLANE_MODE.TAP);
                                }

                                ambiguousCount.set(0);

                                hitted = true;

                                break;
                            }
                        }

                        if (!hitted) {
                            IS_PREVIEW_FIGURE_IN_PLANE = false;

                            // When no plane hit was found, distance holds the last result's value,
                            // the farthest one. Past 4 m, or with no results at all, the ambiguous
                            // counter restarts at 0.
                            if(hitResults.isEmpty() || distance > 4f){
                                ambiguousCount.set(0);
                            }else{
                                pose = hitResults.get(0).getHitPose();
                                int count =  ambiguousCount.get();

                                ambiguousCount.getAndIncrement();

                                // Reaching the threshold moves the preview to the first, nearest
                                // hit even though it lies off any plane polygon; return then skips
                                // the not-planed handling below.
                                if (count >= ambiguousThreshold) {
                                    behavior.onAmbiguous(pose);
                                    if (planeGuideView != null) planeGuideView.setViewMode(UBPlaneGuideView.PLANE_MODE.FIND);
                                    if (currentStatus != STATUS.AMBIGUOUS) {
                                        currentStatus = STATUS.AMBIGUOUS;
                                        if (mFigureStateListener != null) mFigureStateListener.onAmbiguousPlaned(selectedFigure);
                                    }

                                    return;
                                }
                            }

                            // The behavior gets the camera pose instead of a hit pose, for a
                            // preview that is not placed on a surface.
                            behavior.onNotPlaned(frame.getCamera().getDisplayOrientedPose());

                            if (planeGuideView != null) planeGuideView.setViewMode(UBPlaneGuideView.PLANE_MODE.FIND);

                            if (currentStatus != STATUS.NOT_PLANED) {
                                currentStatus = STATUS.NOT_PLANED;

                                // InsufficientFeatures is reported only when entering NOT_PLANED,
                                // so it is sent once per loss of plane rather than every frame.
                                if (mArViewerListener != null && trackingState != GuideTrackingState.InsufficientFeatures) {
                                    trackingState = GuideTrackingState.InsufficientFeatures;

                                    mArViewerListener.onArViewerTrackingState(GuideTrackingState.InsufficientFeatures);
                                }

                                if (mFigureStateListener != null) mFigureStateListener.onNotPlaned(selectedFigure);
                            }
                        } else {
                            if (mArViewerListener != null) {
                                // Classifies the planed hit; 1.8 m reports TooFarTrackable, 0.1 m
                                // TooCloseTrackable, and 0.5 m Noraml. Each branch returns early
                                // when that state is already current, and returning here ends the
                                // frame.
                                if (distance > tooFarThreshold) {
                                    if (trackingState == GuideTrackingState.TooFarTrackable) return;
                                    trackingState = GuideTrackingState.TooFarTrackable;
                                    mArViewerListener.onArViewerTrackingState(GuideTrackingState.TooFarTrackable);

                                } else if (distance < tooCloseThreshold) {
                                    if (trackingState == GuideTrackingState.TooCloseTrackable) return;
                                    trackingState = GuideTrackingState.TooCloseTrackable;
                                    mArViewerListener.onArViewerTrackingState(GuideTrackingState.TooCloseTrackable);

                                } else {
                                    if (trackingState == GuideTrackingState.Noraml) return;
                                    trackingState = GuideTrackingState.Noraml;
                                    mArViewerListener.onArViewerTrackingState(GuideTrackingState.Noraml);
                                }
                            }
                        }

                    } else if (frame.getCamera().getTrackingState() != TrackingState.TRACKING) {
                        // Maps ARCore's tracking-failure reason onto the SDK's guide states;
                        // reasons not listed, like NONE, leave the value at Noraml.
                        TrackingFailureReason trackingFailureReason = frame.getCamera().getTrackingFailureReason();

                        // This local shadows the field, so the comparison below distinguishes the
                        // new reason from the last one reported.
                        GuideTrackingState trackingState = GuideTrackingState.Noraml;

                        switch (trackingFailureReason) {
                            case NONE:
                                trackingState = GuideTrackingState.Noraml;
                                break;

                            case BAD_STATE:
                                trackingState = GuideTrackingState.BadState;
                                break;

                            case EXCESSIVE_MOTION:
                                trackingState = GuideTrackingState.ExcessiveMotion;
                                break;

                            case INSUFFICIENT_FEATURES:
                                trackingState = GuideTrackingState.InsufficientFeatures;
                                break;

                            case CAMERA_UNAVAILABLE:
                                trackingState = GuideTrackingState.CameraUnavailable;
                                break;

                            case INSUFFICIENT_LIGHT:
                                trackingState = GuideTrackingState.InsufficientLight;
                                break;

                            default:
                                break;
                        }

                        // Noraml is never sent from this path, so a return to normal is reported
                        // only by the tracking branch above once a hit is classified.
                        if (trackingState != GuideTrackingState.Noraml && mArViewerListener != null && this.trackingState != trackingState) {
                            this.trackingState = trackingState;

                            mArViewerListener.onArViewerTrackingState(trackingState);
                        }

                        IS_PREVIEW_FIGURE_IN_PLANE = false;

                        // Unlike the tracking branch, this calls onNotPlaned on every non-tracking
                        // frame and leaves currentStatus unchanged.
                        if (mFigureStateListener != null) mFigureStateListener.onNotPlaned(selectedFigure);
                        // The inner catch keeps a failing camera pose from reaching the outer
                        // handler, so only this call is logged as a session problem.
                        try {
                            behavior.onNotPlaned(frame.getCamera().getDisplayOrientedPose());
                        } catch (Exception e) {
                            Log.e("ARViewer", "Session is not available : " + e.toString());
                        }
                    }
                } catch (Exception exception) {
                    // An exception ends only this frame's update; the listener stays registered
                    // and runs again next frame.
                    Log.e("ARViewer", "Exception : " + exception.toString());
                }
            };

    /**
     * Runs only while the behavior is a CoveringBehavior, with one branch per covering status.
     * While surveying, it follows the behavior's plane node by casting a scene ray. Once finished,
     * it refreshes the plane renderable when the centre lands on the same plane. In every other
     * status it does the same centre hit test and ambiguity counting as the preview listener.
     */
    private final Scene.OnUpdateListener coveringUpdateListener =
            (frameTime) -> {
                if (behavior instanceof CoveringBehavior) {
                    try {
                        frame = getArSceneView().getArFrame();
                        if (frame == null) return;

                        if (frame.getCamera().getTrackingState() == TrackingState.TRACKING) {
                            // In mode 1 the survey follows the centre along the behavior's own
                            // plane node in the Sceneform scene rather than ARCore planes; modes 0
                            // and any other value skip the survey update entirely.
                            if (((CoveringBehavior) behavior).getCoveringStatus() == COVERING_STATUS.SURVEYING_ANCHOR) {
                                // Update surveying node
                                if (coveringMode == 0) {
                                    return;
                                } else if (coveringMode == 1) {
                                    Scene scene = getArSceneView().getScene();

                                    float distance = 0;
                                    // Uses float division, unlike the integer centre used for
                                    // ARCore hit tests elsewhere.
                                    Ray ray = scene.getCamera().screenPointToRay(SCENE_VIEW_SIZE.WIDTH / 2.f, SCENE_VIEW_SIZE.HEIGHT / 2.f);
                                    List<HitTestResult> hitResults = scene.hitTestAll(ray);
                                    boolean hitted = false;

                                    for (HitTestResult r : hitResults) {
                                        Node node = r.getNode();

                                        // Matches by node name, so only hits on the node whose
                                        // name equals the behavior's plane node name move the
                                        // survey point.
                                        if (node != null && node.getName().equals(((CoveringBehavior) behavior).getPlaneNodeName())) {
                                            ((CoveringBehavior) behavior).movePlanePoint(r.getPoint());
                                            distance = r.getDistance();
                                            ambiguousCount.set(0);

                                            hitted = true;

                                            break;
                                        }
                                    }

                                    if (hitted) return;
                                } else {
                                    return;
                                }

                                // Reached only in mode 1 when the ray missed the plane node, so
                                // the survey falls back to the camera pose and the not-planed
                                // state.
                                behavior.onNotPlaned(frame.getCamera().getDisplayOrientedPose());
                                if (planeGuideView != null) planeGuideView.setViewMode(UBPlaneGuideView.PLANE_MODE.FIND);
                                if (currentStatus != STATUS.NOT_PLANED) {
                                    currentStatus = STATUS.NOT_PLANED;
                                    if (mFigureStateListener != null) mFigureStateListener.onNotPlaned(selectedFigure);
                                }
                            } else if (((CoveringBehavior) behavior).getCoveringStatus() == COVERING_STATUS.FINISHED) {
                                // Update plane's renderable
                                if (coveringMode == 0) {
                                    // Only mode 0 refreshes the finished plane's renderable; other
                                    // modes return at once.
                                    List<HitResult> hitResults = frame.hitTest(SCENE_VIEW_SIZE.WIDTH / 2, SCENE_VIEW_SIZE.HEIGHT / 2);
                                    for (HitResult hit : hitResults) {
                                        Pose pose = hit.getHitPose();
                                        Trackable trackable = hit.getTrackable();
                                        float distance = hit.getDistance();

                                        if (trackable instanceof Plane && ((Plane) trackable).isPoseInPolygon(pose)) {
                                            // Hits on any plane other than the one recorded by
                                            // setLastHitPlane are skipped, so the renderable
                                            // follows only the plane the covering started on.
                                            if (!(behavior instanceof CoveringBehavior) || !((Plane) trackable).equals(((CoveringBehavior) behavior).getLastHitPlane())) {
                                                continue;
                                            }

                                            // The renderable is rebuilt only when the behavior
                                            // reports a pending update, and the frame ends at the
                                            // first matching hit either way.
                                            if (((CoveringBehavior) behavior).isUpdatedPlaneRenderable()) {
                                                ((CoveringBehavior) behavior).updatePlaneRenderable();
                                            }

                                            return;
                                        }
                                    }
                                } else {
                                    return;
                                }
                            } else {
                                List<HitResult> hitResults = frame.hitTest(SCENE_VIEW_SIZE.WIDTH / 2, SCENE_VIEW_SIZE.HEIGHT / 2);
                                float distance = 0;
                                boolean hitted = false;

                                for (HitResult hit : hitResults) {
                                    Pose pose = hit.getHitPose();
                                    Trackable trackable = hit.getTrackable();
                                    distance = hit.getDistance();

                                    if (trackable instanceof Plane && ((Plane) trackable).isPoseInPolygon(pose)) {
                                        // Records the plane that was hit so the FINISHED branch
                                        // can later restrict renderable updates to it.
                                        if (behavior instanceof CoveringBehavior) {
                                            ((CoveringBehavior) behavior).setLastHitPlane((Plane) trackable);
                                        }

                                        behavior.onPlaned(pose);

                                        if (currentStatus != STATUS.PLANED) {
                                            currentStatus = STATUS.PLANED;

                                            if (planeGuideView != null) planeGuideView.setViewMode(UBPlaneGuideView.PLANE_MODE.TAP);
                                        }

                                        ambiguousCount.set(0);

                                        hitted = true;

                                        break;
                                    }
                                }

                                // Runs whether or not a plane was hit, with fixed limits of 1 m
                                // and 0.2 m instead of the threshold fields. With an empty hit
                                // list, distance stays 0 and TooCloseTrackable is reported.
                                if (mArViewerListener != null) {
                                    if (distance > 1) {
                                        if (trackingState != GuideTrackingState.TooFarTrackable) {
                                            trackingState = GuideTrackingState.TooFarTrackable;

                                            mArViewerListener.onArViewerTrackingState(GuideTrackingState.TooFarTrackable);
                                        }
                                    } else if (distance < 0.2f) {
                                        if (trackingState != GuideTrackingState.TooCloseTrackable) {
                                            trackingState = GuideTrackingState.TooCloseTrackable;

                                            mArViewerListener.onArViewerTrackingState(GuideTrackingState.TooCloseTrackable);
                                        }
                                    } else {
                                        if (trackingState != GuideTrackingState.Noraml) {
                                            trackingState = GuideTrackingState.Noraml;

                                            mArViewerListener.onArViewerTrackingState(GuideTrackingState.Noraml);
                                        }
                                    }
                                }

                                if (hitted) return;

                                // Same ambiguity rule as the preview listener: no results or a
                                // last hit past 4 m resets the count, and the 13th consecutive
                                // off-polygon frame moves to the nearest hit.
                                if(hitResults.isEmpty() || distance > 4f){
                                    ambiguousCount.set(0);
                                }else{
                                    Pose pose = hitResults.get(0).getHitPose();
                                    int count =  ambiguousCount.get();
                                    ambiguousCount.getAndIncrement();

                                    if (count >= ambiguousThreshold) {
                                        behavior.onAmbiguous(pose);
                                        if (planeGuideView != null) planeGuideView.setViewMode(UBPlaneGuideView.PLANE_MODE.FIND);
                                        if (currentStatus != STATUS.AMBIGUOUS) {
                                            currentStatus = STATUS.AMBIGUOUS;
                                            if (mFigureStateListener != null) mFigureStateListener.onAmbiguousPlaned(selectedFigure);
                                        }

                                        return;
                                    }
                                }

                                behavior.onNotPlaned(frame.getCamera().getDisplayOrientedPose());

                                if (planeGuideView != null) planeGuideView.setViewMode(UBPlaneGuideView.PLANE_MODE.FIND);

                                if (currentStatus != STATUS.NOT_PLANED) {
                                    currentStatus = STATUS.NOT_PLANED;
                                    if (mFigureStateListener != null) mFigureStateListener.onNotPlaned(selectedFigure);
                                }
                            }
                        } else if (frame.getCamera().getTrackingState() != TrackingState.TRACKING) {
                            // Same failure mapping as the preview listener, but this path leaves
                            // IS_PREVIEW_FIGURE_IN_PLANE alone.
                            TrackingFailureReason trackingFailureReason = frame.getCamera().getTrackingFailureReason();

                            GuideTrackingState trackingState = GuideTrackingState.Noraml;

                            switch (trackingFailureReason) {
                                case NONE:
                                    trackingState = GuideTrackingState.Noraml;
                                    break;

                                case BAD_STATE:
                                    trackingState = GuideTrackingState.BadState;
                                    break;

                                case EXCESSIVE_MOTION:
                                    trackingState = GuideTrackingState.ExcessiveMotion;
                                    break;

                                case INSUFFICIENT_FEATURES:
                                    trackingState = GuideTrackingState.InsufficientFeatures;
                                    break;

                                case CAMERA_UNAVAILABLE:
                                    trackingState = GuideTrackingState.CameraUnavailable;
                                    break;

                                case INSUFFICIENT_LIGHT:
                                    trackingState = GuideTrackingState.InsufficientLight;
                                    break;

                                default:
                                    break;
                            }

                            if (trackingState != GuideTrackingState.Noraml && mArViewerListener != null && this.trackingState != trackingState) {
                                this.trackingState = trackingState;

                                mArViewerListener.onArViewerTrackingState(trackingState);
                            }

                            if (mFigureStateListener != null) mFigureStateListener.onNotPlaned(selectedFigure);
                            try {
                                behavior.onNotPlaned(frame.getCamera().getDisplayOrientedPose());
                            } catch (Exception e) {
                                Log.e("ARViewer", "Session is not available : " + e.toString());
                            }
                        }
                    } catch (Exception exception) {
                        Log.e("ARViewer", "Exception : " + exception.toString());
                    }
                }
            };

    /**
     * Drives the ruler from the first measure node's state. While a measurement is in progress, it
     * first casts a scene ray against the behavior's plane node, then falls back to an ARCore hit
     * test. Otherwise it uses the ARCore hit test alone. When nothing usable is hit, it picks the
     * guidance message from rotationMatrix, and the behavior then gets the camera pose.
     */
    private final Scene.OnUpdateListener rulerUpdateListener =
            (frameTime) -> {
                frame = getArSceneView().getArFrame();
                if (frame == null) return;

                if (frame.getCamera().getTrackingState() == TrackingState.TRACKING) {
                    // With no measure nodes, the state stays NONE and the non-measuring branch
                    // runs.
                    MEASURE_STATE measureState = MEASURE_STATE.NONE;

                    if (behavior instanceof RulerBehavior) {
                        if (((RulerBehavior) behavior).getMeasureNodeList().size() > 0) {
                            measureState = ((RulerBehavior) behavior).getMeasureNodeList().get(0).getMeasureState();
                        }

                        // During a measurement the moving end point sticks to the ruler's plane
                        // node whenever the centre ray crosses it.
                        if (measureState == MEASURE_STATE.MEASURE_START) {
                            Scene scene = getArSceneView().getScene();

                            float distance = 0f;
                            Ray ray = scene.getCamera().screenPointToRay(SCENE_VIEW_SIZE.WIDTH / 2f, SCENE_VIEW_SIZE.HEIGHT / 2f);
                            List<HitTestResult> hitResults = scene.hitTestAll(ray);
                            boolean hitted = false;

                            for (HitTestResult r : hitResults) {
                                if (!r.getNode().getName().equals(((RulerBehavior) behavior).getPlaneNodeName())) continue;

                                ((RulerBehavior) behavior).onMovePlaneNode(r.getPoint());

                                // A plane-node hit always counts as Noraml distance, with no far
                                // or close check.
                                if (mArViewerListener != null) {
                                    if (trackingState != GuideTrackingState.Noraml) {
                                        trackingState = GuideTrackingState.Noraml;

                                        mArViewerListener.onArViewerTrackingState(GuideTrackingState.Noraml);
                                    }
                                }

                                if (arMeasureListener != null) arMeasureListener.onFindHitResult();
                                hitted = true;
                                break;
                            }

                            if (hitted) return;

                            // Unlike the preview listener, any trackable is accepted here,
                            // including feature points, unless planeType is VERTICAL.
                            List<HitResult> hitTestResults = frame.hitTest(SCENE_VIEW_SIZE.WIDTH / 2f, SCENE_VIEW_SIZE.HEIGHT / 2f);

                            for (HitResult hit : hitTestResults) {
                                distance = hit.getDistance();

                                // In vertical mode, non-plane hits and non-vertical planes are
                                // skipped, so distance may end up holding a skipped hit's value.
                                if (planeType == Plane.Type.VERTICAL) {
                                    Trackable trackable = hit.getTrackable();
                                    if (!(trackable instanceof Plane)) continue;
                                    if (((Plane) trackable).getType() != Plane.Type.VERTICAL) continue;
                                }

                                // The first accepted hit is classified against the same 1.5 m and
                                // 0.2 m thresholds as the preview listener, and then the behavior
                                // is placed on it.
                                if (distance > tooFarThreshold) {
                                    if (mArViewerListener != null) {
                                        if (trackingState != GuideTrackingState.TooFarTrackable) {
                                            trackingState = GuideTrackingState.TooFarTrackable;

                                            mArViewerListener.onArViewerTrackingState(GuideTrackingState.TooFarTrackable);
                                        }
                                    }
                                } else if (distance < tooCloseThreshold) {
                                    if (mArViewerListener != null) {
                                        if (trackingState != GuideTrackingState.TooCloseTrackable) {
                                            trackingState = GuideTrackingState.TooCloseTrackable;

                                            mArViewerListener.onArViewerTrackingState(GuideTrackingState.TooCloseTrackable);
                                        }
                                    }
                                } else {
                                    if (mArViewerListener != null) {
                                        if (trackingState != GuideTrackingState.Noraml) {
                                            trackingState = GuideTrackingState.Noraml;

                                            mArViewerListener.onArViewerTrackingState(GuideTrackingState.Noraml);
                                        }
                                    }
                                }

                                if (arMeasureListener != null) arMeasureListener.onFindHitResult();

                                Pose pose = hit.getHitPose();

                                behavior.onPlaned(pose);

                                ambiguousCount.set(0);

                                hitted = true;

                                break;
                            }

                            if (hitted) return;

                            // Same reset rule as the other listeners; in vertical mode distance
                            // may belong to a skipped hit when deciding the 4 m cut-off.
                            if(hitTestResults.isEmpty() || distance > 4f){
                                ambiguousCount.set(0);
                            }else{
                                Pose pose = hitTestResults.get(0).getHitPose();
                                int count =  ambiguousCount.get();
                                ambiguousCount.getAndIncrement();

                                // The ruler's ambiguous state reports a found hit to the measure
                                // listener and leaves currentStatus and the plane guide untouched.
                                if (count >= ambiguousThreshold) {
                                    behavior.onAmbiguous(pose);

                                    if (arMeasureListener != null) arMeasureListener.onFindHitResult();

                                    return;
                                }
                            }

                            if (mArViewerListener != null) {
                                // With element 1 strictly between 0 and 0.5, for example 0.3, the
                                // guide asks for InsufficientVertical; at 0.6, 0 or -0.2 it
                                // reports InsufficientFeatures.
                                if (rotationMatrix[1] > 0 && rotationMatrix[1] < 0.5f) {
                                    if (trackingState != GuideTrackingState.InsufficientVertical) {
                                        trackingState = GuideTrackingState.InsufficientVertical;

                                        mArViewerListener.onArViewerTrackingState(GuideTrackingState.InsufficientVertical);
                                    }
                                } else {
                                    if (trackingState != GuideTrackingState.InsufficientFeatures) {
                                        trackingState = GuideTrackingState.InsufficientFeatures;

                                        mArViewerListener.onArViewerTrackingState(GuideTrackingState.InsufficientFeatures);
                                    }
                                }
                            }

                            if (arMeasureListener != null) arMeasureListener.onNotFindHitResult();
                        } else {
                            List<HitResult> hitTestResults = frame.hitTest(SCENE_VIEW_SIZE.WIDTH / 2f, SCENE_VIEW_SIZE.HEIGHT / 2f);
                            float distance = 0f;
                            boolean hitted = false;

                            for (HitResult hit : hitTestResults) {
                                distance = hit.getDistance();

                                if (planeType == Plane.Type.VERTICAL) {
                                    Trackable trackable = hit.getTrackable();
                                    if (!(trackable instanceof Plane)) continue;
                                    if (((Plane) trackable).getType() != Plane.Type.VERTICAL) continue;
                                }

                                if (distance > tooFarThreshold) {
                                    if (mArViewerListener != null) {
                                        if (trackingState != GuideTrackingState.TooFarTrackable) {
                                            trackingState = GuideTrackingState.TooFarTrackable;

                                            mArViewerListener.onArViewerTrackingState(GuideTrackingState.TooFarTrackable);
                                        }
                                    }
                                } else if (distance < tooCloseThreshold) {
                                    if (mArViewerListener != null) {
                                        if (trackingState != GuideTrackingState.TooCloseTrackable) {
                                            trackingState = GuideTrackingState.TooCloseTrackable;

                                            mArViewerListener.onArViewerTrackingState(GuideTrackingState.TooCloseTrackable);
                                        }
                                    }
                                } else {
                                    if (mArViewerListener != null) {
                                        if (trackingState != GuideTrackingState.Noraml) {
                                            trackingState = GuideTrackingState.Noraml;

                                            mArViewerListener.onArViewerTrackingState(GuideTrackingState.Noraml);
                                        }
                                    }
                                }

                                if (arMeasureListener != null) arMeasureListener.onFindHitResult();

                                Pose pose = hit.getHitPose();

                                behavior.onPlaned(pose);

                                ambiguousCount.set(0);

                                hitted = true;

                                break;
                            }

                            if (hitted) return;

                            if(hitTestResults.isEmpty() || distance > 4f){
                                ambiguousCount.set(0);
                            }else{
                                Pose pose = hitTestResults.get(0).getHitPose();
                                int count =  ambiguousCount.get();
                                ambiguousCount.getAndIncrement();

                                if (count >= ambiguousThreshold) {
                                    behavior.onAmbiguous(pose);

                                    if (arMeasureListener != null) arMeasureListener.onFindHitResult();

                                    return;
                                }
                            }

                            if (mArViewerListener != null) {
                                if (rotationMatrix[1] > 0 && rotationMatrix[1] < 0.5f) {
                                    if (trackingState != GuideTrackingState.InsufficientVertical) {
                                        trackingState = GuideTrackingState.InsufficientVertical;

                                        mArViewerListener.onArViewerTrackingState(GuideTrackingState.InsufficientVertical);
                                    }
                                } else {
                                    if (trackingState != GuideTrackingState.InsufficientFeatures) {
                                        trackingState = GuideTrackingState.InsufficientFeatures;

                                        mArViewerListener.onArViewerTrackingState(GuideTrackingState.InsufficientFeatures);
                                    }
                                }
                            }

                            if (arMeasureListener != null) arMeasureListener.onNotFindHitResult();
                        }

                        // Reached only when neither branch found a hit or reached the ambiguous
                        // threshold, after onNotFindHitResult has been sent.
                        behavior.onNotPlaned(frame.getCamera().getDisplayOrientedPose());
                    }
                } else if (frame.getCamera().getTrackingState() != TrackingState.TRACKING) {
                    TrackingFailureReason trackingFailureReason = frame.getCamera().getTrackingFailureReason();

                    GuideTrackingState trackingState = GuideTrackingState.Noraml;

                    switch (trackingFailureReason) {
                        case NONE:
                            trackingState = GuideTrackingState.Noraml;
                            break;

                        case BAD_STATE:
                            trackingState = GuideTrackingState.BadState;
                            break;

                        case EXCESSIVE_MOTION:
                            trackingState = GuideTrackingState.ExcessiveMotion;
                            break;

                        case INSUFFICIENT_FEATURES:
                            trackingState = GuideTrackingState.InsufficientFeatures;
                            break;

                        case CAMERA_UNAVAILABLE:
                            trackingState = GuideTrackingState.CameraUnavailable;
                            break;

                        case INSUFFICIENT_LIGHT:
                            trackingState = GuideTrackingState.InsufficientLight;
                            break;

                        default:
                            break;
                    }

                    // Unlike the other listeners, this path can also send Noraml, when the failure
                    // reason is NONE and the previous state differed.
                    if (mArViewerListener != null && this.trackingState != trackingState) {
                        this.trackingState = trackingState;

                        mArViewerListener.onArViewerTrackingState(trackingState);
                    }

                    if (arMeasureListener != null) arMeasureListener.onNotFindHitResult();

                    try {
                        behavior.onNotPlaned(frame.getCamera().getDisplayOrientedPose());
                    } catch (Exception e) {
                        Log.e("ARViewer", "Session is not available : " + e.toString());
                    }
                }
            };

    /**
     * Registered only between onResume and onPause, it converts each tracked frame's light
     * estimate into a colour and intensity for the sun light node.
     */
    private final Scene.OnUpdateListener lightUpdateListener =
            (frameTime) -> {
                frame = getArSceneView().getArFrame();
                if (frame == null) return;

                if (frame.getCamera().getTrackingState() == TrackingState.TRACKING) {
                    // Light estimation to make figure brightness differently.
                    LightEstimate estimate = frame.getLightEstimate();

                    // Writes all four components from offset 0; the first three become the RGB
                    // colour of the light.
                    estimate.getColorCorrection(colorCorrection, 0);
                    // The two halvings map pixel intensity p to 0.25p + 0.75, so p = 0 gives 0.75
                    // and p = 1 gives 1.0, keeping figures from going dark.
                    float inst = 0.5f * (estimate.getPixelIntensity() + 1.0f);
                    inst = 0.5f * (inst + 1.0f);
                    Color color = new Color(colorCorrection[0], colorCorrection[1], colorCorrection[2]);

                    if (sunLightNode != null) sunLightNode.setLightEstimate(color, inst);
                }
            };

    /**
     * Parameter names looked up on the plane renderer's material by the helpers above.
     */
    final private static String MATERIAL_COLOR = "color";
    final private static String MATERIAL_UV = "uvScale";

    public ArFragment getArFragment() {
        return this;
    }

    /**
     * Returns the live list, so changes by the caller affect touch matching and clearFigures.
     */
    public ArrayList<Figure> getFigures() {
        return figures;
    }

    public Figure getSelectedFigure() {
        return selectedFigure;
    }

    public void setSelectedFigure(Figure selectedFigure) {
        this.selectedFigure = selectedFigure;
    }

    public ArrayList<Anchor> getAnchors() {
        return anchors;
    }

    public UiManager getUiManager() {
        return uiManager;
    }

    public void setGuideMessage(String message) {
    }

    /**
     * True sets a white colour and a tiled UV scale of 8 by 4.569201, and false sets the 0.0001
     * scale; both apply once the material future completes.
     */
    public void setPlaneDot(boolean boolPlaneDot) {
        if (boolPlaneDot) {
            getArSceneView().getPlaneRenderer().getMaterial().thenAccept(material -> applyTiledTexture(8.0f, 4.569201f, material));
        } else {
            getArSceneView().getPlaneRenderer().getMaterial().thenAccept(material -> setFineUvScale(material));
        }
    }

    public void changeVertexColor(int color) {
        getArSceneView().getPlaneRenderer().getMaterial().thenAccept(material -> setMaterialColorInt(color, material));
    }

    /**
     * After queuing the colour change, the plane renderer is updated right away with the current
     * frame and view size when a frame exists.
     */
    public void changeVertexColor(float r, float g, float b) {
        getArSceneView().getPlaneRenderer().getMaterial().thenAccept(material -> setMaterialColor(r, g, b, material));

        if (getArSceneView().getArFrame() != null) {
            getArSceneView().getPlaneRenderer().update(
                    getArSceneView().getArFrame(),
                    getArSceneView().getWidth(),
                    getArSceneView().getHeight());
        }
    }

    /**
     * Sets and re-enables the scene's built-in sunlight that setupSunLight turned off, as a
     * shadow-casting directional light of the given ARGB colour.
     */
    public void changeLight(Vector3 lightDirection, int lightColor) {
        Light light = Light.builder(Light.Type.DIRECTIONAL)
                .setColor(new Color(lightColor))
                .setShadowCastingEnabled(true)
                .build();

        getArSceneView().getScene().getSunlight().setLight(light);
        getArSceneView().getScene().getSunlight().setLookDirection(lightDirection);
        getArSceneView().getScene().getSunlight().setEnabled(true);
    }

    public void changeLight(LIGHT_DIRECTION lightDirect, int lightColor) {
        Light light = Light.builder(Light.Type.DIRECTIONAL)
                .setColor(new Color(lightColor))
                .setShadowCastingEnabled(true)
                .build();

        getArSceneView().getScene().getSunlight().setLight(light);
        getArSceneView().getScene().getSunlight().setEnabled(true);

        // Only DOWN sets a direction, straight down along -Y; any other value keeps the sunlight's
        // previous direction.
        if (lightDirect == LIGHT_DIRECTION.DOWN) {
            getArSceneView().getScene().getSunlight().setLookDirection(new Vector3(0.0f, -1.0f, 0.0f));
        }
    }

    /**
     * In any covering mode other than 0, removes the covering listener and reports FINISHED once
     * through onPlaned.
     */
    public void finishSurvey() {
        if (behavior instanceof CoveringBehavior) {
            {
                if (coveringMode != 0) {
                    setCoveringSceneUpdateListener(false);

                    if (currentStatus != STATUS.FINISHED){
                        currentStatus = STATUS.FINISHED;

                        if (mFigureStateListener != null){
                            mFigureStateListener.onPlaned(selectedFigure);
                        }
                    }
                }
            }
        }
    }

    /**
     * Always tells the covering behavior it is finished. In mode 0 this call also reports
     * FINISHED, while in other modes finishSurvey does that.
     */
    public void setSurveyPlane() {
        if (behavior instanceof CoveringBehavior) {
            behavior.onFinished();

            if (coveringMode == 0) {
                if (currentStatus != STATUS.FINISHED){
                    currentStatus = STATUS.FINISHED;

                    if (mFigureStateListener != null){
                        mFigureStateListener.onPlaned(selectedFigure);
                    }
                }
            }
        }
    }

    /**
     * Loads the resource asynchronously with linear filtering and REPEAT wrapping on all axes, so
     * the image tiles across planes; a load failure is discarded.
     */
    public void setPlaneTexture(int resId) {
        ArSceneView view = getArSceneView();
        Texture.Sampler s = Texture.Sampler
                .builder()
                .setMinFilter(Texture.Sampler.MinFilter.LINEAR)
                .setMagFilter(Texture.Sampler.MagFilter.LINEAR)
                .setWrapModeR(Texture.Sampler.WrapMode.REPEAT)
                .setWrapModeS(Texture.Sampler.WrapMode.REPEAT)
                .setWrapModeT(Texture.Sampler.WrapMode.REPEAT)
                .build();

        Texture.builder()
                .setSource(context, resId)
                .setSampler(s)
                .build()
                .thenAccept(texture -> applyPlaneTexture(view, texture))
                .exceptionally(UBArFragment::discardError);
    }

    /**
     * Blocks the calling thread until the copy thread has quit. The bitmap matches the view's
     * current size and keeps whatever the copy wrote. If the wait is interrupted, the flag is
     * restored and the bitmap may be returned before the copy has finished.
     */
    public Bitmap takeScreenshot() {
        ArSceneView view = getArSceneView();

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        HandlerThread handlerThread = new HandlerThread("PixelCopier");
        handlerThread.start();
        // The copy's callback runs on its own thread, which quits after the callback whatever the
        // copy result. The bitmap is returned once that thread has ended, so the copy has finished.
        PixelCopy.request(view, bitmap, copyResult -> quitHandlerThread(handlerThread, copyResult), new Handler(handlerThread.getLooper()));
        try {
            handlerThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        return bitmap;
    }

    /**
     * Clears the argument's selection flag, not the field's figure, then forgets the field's
     * selection.
     */
    public void unSelectFigure(Figure selectedFigure) {
        selectedFigure.setSelectFigure(false);
        this.selectedFigure = null;
    }

    public void addEvents(List<Api.Event> eventList) {
        events.addAll(eventList);
    }

    public void addItems(List<UBCategoryAsset> items) {
        categoryAssets.addAll(items);
    }

    /**
     * Places the previewed figure only when one is selected, still previewing and over a plane
     * polygon. The preview listener is removed only when no more figures are queued, and FINISHED
     * is reported once.
     */
    public void dropFigure() {
        if (selectedFigure != null && selectedFigure.isPreviewing() && IS_PREVIEW_FIGURE_IN_PLANE) {
            behavior.onFinished();

            if(onBoardTaskQueue.isEmpty()) this.setPreviewSceneUpdateListener(false);

            if (currentStatus != STATUS.FINISHED) {
                currentStatus = STATUS.FINISHED;

                if (mFigureStateListener != null) mFigureStateListener.onPlaned(selectedFigure);
            }
        }
    }

    public void resetScene() {
        if (selectedFigure != null) selectedFigure.resetFigure();
    }

    public void resetEnvironment() {
        clearFigures();
    }

    /**
     * Detaches each non-null figure, then empties the list; an empty list returns at once.
     */
    public void clearFigures() {
        if (figures.size() == 0) return;

        for (Figure figure : figures) {
            if (figure != null) figure.detach();
        }

        figures.clear();
    }

    /**
     * Polls exactly the size taken at entry, detaching and unparenting each node, then reports the
     * NONE measure state.
     */
    public void clearMeasures() {
        if (measureNodesTaskQueue.isEmpty()) return;

        int count = measureNodesTaskQueue.size();
        for (int i = 0; i < count; i++) {
            MeasureNode measureNode = measureNodesTaskQueue.poll();

            measureNode.detach();
            measureNode.setParent(null);
        }

        if (arMeasureListener != null) arMeasureListener.onChangedMeasureState(MEASURE_STATE.NONE);
    }

    /**
     * Listeners hear onPrepared before the figure joins the queue.
     */
    public void addOnBoardTaskQueue(Figure figure) {
        if (mFigureStateListener != null) mFigureStateListener.onPrepared(figure);

        onBoardTaskQueue.add(figure);
    }

    public void addMeasureNodeTaskQueue(MeasureNode measureNode) {
        measureNodesTaskQueue.add(measureNode);
    }

    /**
     * Returns -1 when no figure is selected.
     */
    public float getFigureRotation() {
        return selectedFigure != null ? selectedFigure.getActionNode().getFigureRotation() : -1.0f;
    }

    public void changeRotationFigure(float deg, boolean absolute) {
        if (selectedFigure != null) selectedFigure.setFigureRotation(deg, absolute);
    }

    /**
     * Returns -1 unless the behavior is a ruler with at least one measure node, in which case the
     * first node's size is returned.
     */
    public float getMeasureSize() {
        if (behavior instanceof RulerBehavior && ((RulerBehavior) behavior).getMeasureNodeList().size() > 0) {
            return ((RulerBehavior) behavior).getMeasureNodeList().get(0).getMeasureSize();
        } else return -1.0f;
    }

    public void setFigureDefaultSize() {
        if (selectedFigure != null) selectedFigure.setFigureDefaultSize();
    }

    public void setDefaultSize(float ratio) {
    }

    public void setShadowEnable(boolean shadowEnable) {
        getArSceneView().getPlaneRenderer().setShadowReceiver(shadowEnable);
    }

    /**
     * Tilts the light by scaled x and y before normalising; x = 1, y = 1, intensity = 1 gives
     * (0.7, -1, 0.8), about (0.48, -0.69, 0.55), while intensity 0 points straight down.
     */
    public void setShadowDirection(float x, float y, float intensity) {
        if (sunLightNode != null) {
            sunLightNode.setLookDirection(new Vector3(x * 0.7f * intensity, -1.0f, y * 0.8f * intensity).normalized());
        }
    }

    public void setEnableZoom(boolean enableZoom) {
    }

    public void changeScaleFigure(float multiplier, boolean absolute) {
        if (selectedFigure != null) selectedFigure.setFigureScale(multiplier, absolute);
    }

    /**
     * The behavior comes from the context-wide BehaviorManager after binding it to this fragment;
     * the update listeners read the field each frame, so they pick up the new behavior on the next
     * frame.
     */
    public void setBehavior(BehaviorMode mode) {
        behavior = BehaviorManager.Companion.getInstance(context).init(this).create(mode);
    }

    public void setFigureOriginSize() {
        if (selectedFigure != null) selectedFigure.setFigureOriginSize();
    }

    public void setFigureMetallic(float metallic) {
    }

    public void showFigureSelectMode(boolean mode) {
        if (selectedFigure != null) selectedFigure.setSelectFigureEffect(mode);
    }

    @SuppressLint("CheckResult")
    public void closeARRuler() {
        if (behavior instanceof RulerBehavior) {
            ((RulerBehavior) behavior).closeRuler();
        }
    }

    /**
     * After cancelling, the new state is reported only if a measure node remains.
     */
    public void cancelMeasure() {
        if (behavior instanceof RulerBehavior) {
            behavior.onCanceled();

            MEASURE_STATE measureStateNew = MEASURE_STATE.NONE;

            if (((RulerBehavior) behavior).getMeasureNodeList().size() > 0) {
                measureStateNew = ((RulerBehavior) behavior).getMeasureNodeList().get(0).getMeasureState();

                if (arMeasureListener != null) arMeasureListener.onChangedMeasureState(measureStateNew);
            }
        }
    }

    /**
     * Finishes the behavior, queues the first node for clearMeasures if it reached MEASURE_FINISH,
     * and reports its state; nothing is reported when there are no nodes.
     */
    @SuppressLint("CheckResult")
    public void setMeasure() {
        if (behavior instanceof RulerBehavior) {
            MEASURE_STATE measureStateNew;
            behavior.onFinished();

            if (((RulerBehavior) behavior).getMeasureNodeList().size() > 0) {
                measureStateNew = ((RulerBehavior) behavior).getMeasureNodeList().get(0).getMeasureState();

                if (measureStateNew == MEASURE_STATE.MEASURE_FINISH)
                    addMeasureNodeTaskQueue(((RulerBehavior) behavior).getMeasureNodeList().get(0));

                if (arMeasureListener != null) arMeasureListener.onChangedMeasureState(measureStateNew);
            }
        }
    }

    /**
     * The required first call: it reads the attributes, takes the activity as context, builds the
     * plane guide and its actions, then creates the scene and session before the behavior.
     */
    public void setAttributesAfterViewCreated(UBarViewerAttr arViewerAttr) {
        // Assigns the mode and tests it in one step; any mode other than VERTICAL leaves planeType
        // as it was.
        if ((findPlaneMode = arViewerAttr.getFindPlaneMode()) == FindPlaneMode.VERTICAL) {
            planeType = Plane.Type.VERTICAL;
        }
        mUsedDefaultProducts = arViewerAttr.getUsedDefaultProducts();

        boolean usedDefaultUI = arViewerAttr.getUsedDefaultUi();
        boolean enableZoom = arViewerAttr.getEnableZoom();
        enableAutoFocus = arViewerAttr.getEnableAutoFocus();
        mIsInfinityMode = arViewerAttr.isInfinityMode();
        float defaultSize = arViewerAttr.getFigureDefaultSize();

        behaviorMode = arViewerAttr.getBehaviorMode();
        usePlaneGuide = arViewerAttr.isDefaultPlaneGuide();
        context = getActivity();

        if (usePlaneGuide) {
            planeGuideView = new UBPlaneGuideView(context);

            // Cancelling a preview detaches the guide and the selected figure, drops all queued
            // figures, finishes the behavior, stops the preview listener and reports onDetached.
            planeGuideView.setOnCancelClickListener(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    detachPlaneGuide();

                    if (getSelectedFigure() != null) {
                        getSelectedFigure().detach();

                        setSelectedFigure(null);
                    }

                    onBoardTaskQueue.clear();

                    behavior.onFinished();

                    setPreviewSceneUpdateListener(false);

                    if (mFigureStateListener != null) mFigureStateListener.onDetached();

                    return null;
                }
            });

            // Confirming removes the guide and tries to place the figure; dropFigure still checks
            // that the preview is over a plane.
            planeGuideView.setOnCheckClickListener(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    detachPlaneGuide();

                    dropFigure();

                    return null;
                }
            });
        }

        this.createScene();

        this.setBehavior(behaviorMode);
    }

    /**
     * Adding prepares the behavior and passes it the covering mode before the listener runs its
     * first frame; removing only stops the per-frame updates.
     */
    public void setCoveringSceneUpdateListener(boolean isNew) {
        if (isNew) {
            behavior.onReady();

            if (behavior instanceof CoveringBehavior) {
                ((CoveringBehavior) behavior).setCoveringMode(coveringMode);
            }

            getArSceneView().getScene().addOnUpdateListener(coveringUpdateListener);
        } else {
            getArSceneView().getScene().removeOnUpdateListener(coveringUpdateListener);
        }
    }

    public void setRulerSceneUpdateListener(boolean isNew) {
        // Remembered so onResume can register the sensor again while the ruler is on.
        rulerOn = isNew;
        if (isNew) {
            behavior.onReady();

            getArSceneView().getScene().addOnUpdateListener(rulerUpdateListener);

            if (sensorManager != null) {
                // 10000 is the sampling period in microseconds, i.e. 10 ms, about 100 events a
                // second. The sensor runs only while the ruler listener is registered and the
                // fragment is resumed.
                sensorManager.registerListener(this, sensor, 10000);
            }
        } else {
            getArSceneView().getScene().removeOnUpdateListener(rulerUpdateListener);

            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
        }
    }

    public void setMeasureStateListener(MeasureNode.UBMeasureStateListener ubMeasureStateListener){
        this.measureStateListener = ubMeasureStateListener;

        if(behavior instanceof RulerBehavior) {
            ((RulerBehavior) behavior).setMeasureStateListener(this.measureStateListener);
        }
    }

    public void setRulerAutoScaleEnable(boolean autoScale){
        if (behavior instanceof RulerBehavior) ((RulerBehavior) behavior).setAutoScaleEnable(autoScale);
    }

    /**
     * Adding prepares the behavior and shows the plane guide before the first frame; removing
     * hides the guide and clears the static in-plane flag so dropFigure cannot fire after the
     * preview stops.
     */
    public void setPreviewSceneUpdateListener(boolean isNew) {
        if (isNew) {
            behavior.onReady();

            if (usePlaneGuide) {
                attachPlaneGuide();
            }

            getArSceneView().getScene().addOnUpdateListener(previewUpdateListener);
        } else {
            if (usePlaneGuide) {
                detachPlaneGuide();
            }

            getArSceneView().getScene().removeOnUpdateListener(previewUpdateListener);

            IS_PREVIEW_FIGURE_IN_PLANE = false;
        }
    }

    public void setFigureStateListener(Figure.OnFigureStateListener figureStateListener) {
        mFigureStateListener = figureStateListener;
    }

    private void attachPlaneGuide() {
        if (usePlaneGuide && planeGuideView != null) {
            ViewManager.Companion.getInstance(context)
                    .setTarget((ViewGroup) getView())
                    .addView(planeGuideView);

            planeGuideView.setAttached(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The light listener and the ruler's sensor run only between resume and pause.
        this.getArSceneView().getScene().addOnUpdateListener(lightUpdateListener);
        // Uses the same 10 ms sampling period as setRulerSceneUpdateListener.
        if (rulerOn && sensorManager != null) sensorManager.registerListener(this, sensor, 10000);
    }

    @Override
    public void onPause() {
        super.onPause();

        this.getArSceneView().getScene().removeOnUpdateListener(lightUpdateListener);
        // Unregisters the sensor regardless of rulerOn, so it never runs while paused.
        if (sensorManager != null) sensorManager.unregisterListener(this);
    }

    /**
     * Figures are detached before super.onDestroy, and the AR session is closed after it.
     */
    @Override
    public void onDestroy() {
        this.clearFigures();
        if (selectedFigure != null) {
            selectedFigure.detach();
            selectedFigure = null;
        }
        // The behavior manager is process-wide, so it lets go of this fragment.
        BehaviorManager behaviorManager = BehaviorManager.Companion.getInstance(requireContext());
        // The manager is released only if it still points at this fragment, so a newer fragment
        // that has taken it over keeps its binding.
        if (behaviorManager.getUbArFragment() == this) {
            behaviorManager.setUbArFragment(null);
            behaviorManager.setFigureStateListener(null);
        }

        super.onDestroy();

        if (getArSceneView().getSession() != null) getArSceneView().getSession().close();
    }

    /**
     * Only ACTION_DOWN is handled. It builds a fresh down event at the touch position to hit-test
     * all scene nodes, and returns before any callback while a figure is previewing. Then it
     * matches the first result's node name against the figures. It always returns false, so the
     * view's own touch handling still runs.
     */
    private boolean onSceneTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            List<HitTestResult> touchedNodes = getArSceneView().getScene().hitTestAll(
                    MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                            event.getX(), event.getY(), 0)
            );

            if (selectedFigure != null && selectedFigure.isPreviewing()) return false;

            boolean clickable = false;
            if (touchedNodes.size() > 0) {

                for (Figure figure : figures) {
                    if (touchedNodes.get(0).getNode().getName().equals(figure.getName())) {
                        // Gives the matched figure callbacks that set or clear the fragment's
                        // selection.
                        figure.addOnSelectFigureListener(() -> selectFigure(figure), () -> clearSelectedFigure());

                        if (mFigureStateListener != null) mFigureStateListener.onSingleClick(figure);

                        break;
                    }

                }

                // Any hit node makes the click clickable, even one that is not a figure.
                clickable = true;
            }

            if (mArViewerListener != null) {
                mArViewerListener.onArViewerClick(clickable);
            }

        }

        return false;
    }

    /**
     * Unlike showLoadingDialog, this sets no target view before calling removeAllView on the
     * shared ViewManager.
     */
    public void dismissLoadingDialog() {
        ViewManager.Companion.getInstance(context)
                .removeAllView();
    }

    /**
     * Adds a new loading view to the fragment's root view on each call.
     */
    public void showLoadingDialog() {
        ViewManager.Companion.getInstance(context)
                .setTarget((ViewGroup) getView())
                .addView(new LoadingDialogView(context));
    }

    /**
     * Overwrites the 16-element matrix with a 4x4 rotation from the rotation-vector values, which
     * the ruler listener reads on its next frame.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {

            SensorManager.getRotationMatrixFromVector(rotationMatrix, sensorEvent.values);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
