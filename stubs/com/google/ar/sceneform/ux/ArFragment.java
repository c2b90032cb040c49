// Stand-in for Sceneform's ArFragment (com.google.ar.sceneform.ux), which is not served: a plain
// androidx Fragment holding an ArSceneView, the transformation system its touches go to, and the
// plane discovery hint. The view runs frames while the fragment is resumed; the session is left to
// the subclass.
package com.google.ar.sceneform.ux;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.ar.sceneform.ArSceneView;

public class ArFragment extends Fragment {
    private ArSceneView arSceneView;
    private TransformationSystem transformationSystem;
    /**
     * No instruction view is given, so show and hide change nothing here, whereas Sceneform's
     * ArFragment passes it the plane discovery hint view it inflates.
     */
    private final PlaneDiscoveryController planeDiscoveryController = new PlaneDiscoveryController(null);

    public ArFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(inflater.getContext());
        arSceneView = new ArSceneView(inflater.getContext());
        frameLayout.addView(arSceneView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Selection draws nothing in this stub, whereas Sceneform's ArFragment gives its
        // transformation system a FootprintSelectionVisualizer, which shows a footprint under the
        // selected node.
        transformationSystem = new TransformationSystem(getResources().getDisplayMetrics(),
                new SelectionVisualizer() {
                    @Override
                    public void applySelectionVisual(BaseTransformableNode node) {
                    }

                    @Override
                    public void removeSelectionVisual(BaseTransformableNode node) {
                    }
                });
        arSceneView.getScene().addOnPeekTouchListener(transformationSystem::onTouch);
        return frameLayout;
    }

    public ArSceneView getArSceneView() {
        return arSceneView;
    }

    public TransformationSystem getTransformationSystem() {
        return transformationSystem;
    }

    public PlaneDiscoveryController getPlaneDiscoveryController() {
        return planeDiscoveryController;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            arSceneView.resume();
        } catch (Exception e) {
            Log.e("ArFragment", "The scene view did not resume", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        arSceneView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (arSceneView != null) arSceneView.destroy();
    }
}
