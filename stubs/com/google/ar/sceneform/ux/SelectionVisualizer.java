// Stand-in for Sceneform's SelectionVisualizer (com.google.ar.sceneform.ux), which is not served:
// shows which node is selected.
package com.google.ar.sceneform.ux;

public interface SelectionVisualizer {
    void applySelectionVisual(BaseTransformableNode node);

    void removeSelectionVisual(BaseTransformableNode node);
}
