// Stand-in for Sceneform's ViewSizer (com.google.ar.sceneform.rendering), which is not served: how
// big in metres a view shown in the scene is.
package com.google.ar.sceneform.rendering;

import android.view.View;

import com.google.ar.sceneform.math.Vector3;

public interface ViewSizer {
    Vector3 getSize(View view);
}
