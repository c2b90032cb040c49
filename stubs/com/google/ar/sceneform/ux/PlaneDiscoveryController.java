// Stand-in for Sceneform's PlaneDiscoveryController (com.google.ar.sceneform.ux), which is not
// served: shows or hides the view that tells the user to look for a plane.
package com.google.ar.sceneform.ux;

import android.view.View;

public class PlaneDiscoveryController {
    private View instructionView;

    public PlaneDiscoveryController(View instructionView) {
        this.instructionView = instructionView;
    }

    public void setInstructionView(View instructionView) {
        if (this.instructionView != null && this.instructionView != instructionView) {
            this.instructionView.setVisibility(View.GONE);
        }
        this.instructionView = instructionView;
    }

    public void show() {
        if (instructionView != null) instructionView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (instructionView != null) instructionView.setVisibility(View.GONE);
    }
}
