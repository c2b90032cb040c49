/*
 * Drives a UBProductViewer inside a Robolectric activity through one long scenario. Layout
 * attributes set the scene background and scale limits, the progress ring shows until an attached
 * figure loads, and touches dispatched to the scene view turn the camera and reset it. ArRun
 * builds the figure and advances time, so each assertion follows an idle period that lets
 * animations settle. The camera position captured after loading is the reference that every later
 * reset is compared with.
 */
package com.velmevia.sdk.arviewer.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ar.sceneform.Camera;
import com.google.ar.sceneform.math.Vector3;
import com.velmevia.sdk.arviewer.R;
import com.velmevia.sdk.arviewer.ar.controller.UBProductDragRotationController;
import com.velmevia.sdk.arviewer.ar.node.extension.PlanedFigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** The 3D product viewer as a layout places it: progress, the figure, its size, and turning it. */
@RunWith(RobolectricTestRunner.class)
public class UBProductViewerTest {
    /**
     * Every event of one gesture takes the same downTime, with time as its offset in milliseconds,
     * and goes straight to the view's dispatchTouchEvent.
     */
    private static void touch(View view, long downTime, long time, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + time, action, x, y, 0));
    }

    @Test
    public void aFlingTurnsTheViewAroundTheProductAndADoubleTapResetsIt() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Scale values used later are on a scale where the reset size is 100, so 60 falls inside
        // the 0.5 minimum.
        UBProductViewer viewer = new UBProductViewer(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ub_enableZoom, "true").addAttribute(R.attr.ub_maxScale, "1.5")
                .addAttribute(R.attr.ub_minScale, "0.5").addAttribute(R.attr.ub_backgroundColor, "#FF112233").build());
        activity.setContentView(viewer);
        View scene = viewer.findViewById(R.id.sv_scene);
        View progress = viewer.findViewById(R.id.fl_ring_progress);
        // The colour attribute lands on the inner scene view's background, not on the viewer
        // itself.
        assertEquals(0xFF112233, ((ColorDrawable) scene.getBackground()).getColor());
        viewer.setProgress(40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals("40", ((TextView) viewer.findViewById(R.id.tv_progress)).getText().toString());

        PlanedFigure figure = ArRun.figure(activity);
        viewer.startProductViewer();
        viewer.attachFigure(figure);
        // Idling 1500 ms lets the attached figure finish loading, after which the progress ring is
        // gone.
        ArRun.idle(1500);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(0.00805f, viewer.getProductDimensionWidth(), 1e-6f);
        assertEquals(0.008f, viewer.getProductDimensionHeight(), 1e-6f);
        assertEquals(0.006f, viewer.getProductDimensionDepth(), 1e-6f);
        Camera camera = figure.getProductNode().getScene().getCamera();
        Vector3 start = camera.getWorldPosition();
        float radius = figure.getProductNode().getRadius();
        // The camera starts at the node's radius from the world origin, and the turns below must
        // keep that distance.
        assertEquals(radius, start.length(), 1e-3f);

        long down = SystemClock.uptimeMillis();
        float x = scene.getWidth() / 2f;
        float y = scene.getHeight() / 2f;
        // A leftward drag of 160 px over 30 ms lifts while still moving, so the turn goes on as a
        // fling while the loop idles for 6000 ms.
        touch(scene, down, 0, MotionEvent.ACTION_DOWN, x, y);
        touch(scene, down, 10, MotionEvent.ACTION_MOVE, x - 60, y);
        touch(scene, down, 20, MotionEvent.ACTION_MOVE, x - 120, y);
        touch(scene, down, 30, MotionEvent.ACTION_UP, x - 160, y);
        ArRun.idle(6000);
        // The camera has gone round the product on the same circle, still facing it.
        Vector3 end = camera.getWorldPosition();
        assertEquals(radius, end.length(), 1e-3f);
        assertEquals(start.y, end.y, 1e-3f);
        // Longitude about the y axis, measured from +z: a camera at (0, 0, r) gives 0 and one at
        // (r, 0, 0) gives 90.
        double turned = Math.toDegrees(Math.atan2(end.x, end.z) - Math.atan2(start.x, start.z));
        assertTrue("turned " + turned, Math.abs(turned) > 30);
        // A dot product of -1 means the camera's forward vector points straight back along its
        // position, toward the origin.
        assertEquals(-1f, Vector3.dot(camera.getForward(), end.normalized()), 1e-3f);

        // Scale stays within the layout's limits; a double tap brings back the first view.
        figure.setProductScale(160f, false, 0, null);
        figure.setProductScale(60f, false, 0, null);
        assertEquals(60f, figure.getProductNode().getLocalScale().x, 1e-3f);
        long tap = SystemClock.uptimeMillis();
        // Two down-up pairs at the same point within 150 ms form the double tap.
        touch(scene, tap, 0, MotionEvent.ACTION_DOWN, x, y);
        touch(scene, tap, 50, MotionEvent.ACTION_UP, x, y);
        touch(scene, tap, 100, MotionEvent.ACTION_DOWN, x, y);
        touch(scene, tap, 150, MotionEvent.ACTION_UP, x, y);
        ArRun.idle(1500);
        assertEquals(100f, figure.getProductNode().getLocalScale().x, 1e-3f);
        assertEquals(0f, Vector3.subtract(start, camera.getWorldPosition()).length(), 1e-3f);

        // With frames following the clock, a one-step turn stopped midway keeps the longitude the
        // camera reached, and a reset midway, animated or not, brings back the first view and its
        // longitude.
        ShadowChoreographer.setPaused(true);
        // With a 16 ms frame delay, 300 ms of idling is about 18 frames, well short of the 1000 ms
        // animation.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        UBProductDragRotationController turn = figure.getProductNode().getDragRotationController();
        turn.startFlipAnimation(new Double[] {40.0}, 1000);
        ArRun.idle(300);
        turn.stopFlingAnimation();
        Vector3 held = camera.getWorldPosition();
        // The controller's shared longitude is in degrees and is measured the same way as the
        // camera's atan2, to within one degree after a stop.
        assertEquals(Math.toDegrees(Math.atan2(held.x, held.z)), UBProductDragRotationController.Companion.getMoveLong(), 1);
        // Each pass resets from a turn stopped midway, once animated and once immediately, and
        // both must end at the start position and longitude.
        for (boolean animation : new boolean[] {true, false}) {
            turn.startFlipAnimation(new Double[] {40.0}, 1000);
            ArRun.idle(300);
            figure.getProductNode().resetProduct(animation);
            ArRun.idle(1500);
            assertEquals(0f, Vector3.subtract(start, camera.getWorldPosition()).length(), 1e-3f);
            assertEquals(Math.toDegrees(Math.atan2(start.x, start.z)), UBProductDragRotationController.Companion.getMoveLong(), 1e-3);
        }
    }
}
