package com.velmevia.sdk.arviewer.ar.node.base;

import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.SceneView;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Light;
import com.google.ar.sceneform.utilities.Preconditions;

public class UBSunLightNode extends com.google.ar.sceneform.Node {
    /** Direction of the sun. This a vector pointing from the center of the floor direction. */
    static final Vector3 sunDirection = new Vector3(0.7f, -1f, -0.8f);
    private float baseIntensity = 0.0f;

    /**
     * Create the sun light for the scene.
     *
     * @param scene Scene that the light is placed in.
     */
    public UBSunLightNode(Scene scene) {
        Preconditions.checkNotNull(scene, "Parameter \"scene\" was null.");
        // The node is attached to the scene before its light is built.
        setParent(scene);
        initLight(scene.getView());
    }

    private void initLight(SceneView view) {
        Preconditions.checkNotNull(view, "Parameter \"view\" was null.");

        com.google.ar.sceneform.rendering.Color color = new com.google.ar.sceneform.rendering.Color();
        // The node faces along the normalized sun vector, so the directional light shines down and
        // away from the viewer.
        setLookDirection(sunDirection.normalized());

        Light light =
                        Light.builder(Light.Type.DIRECTIONAL)
                                .setColor(color)
                                .setShadowCastingEnabled(true)
                                .setIntensity(250f)
                                .build();
                if (light == null) {
                    throw new AssertionError("Failed to create the default light.");
                }
                setLight(light);
    }

    /**
     * Set the sun light's light estimate color and intensity.
     *
     * @param lightEstimatorColor Color of the light estimate.
     * @param lightEstimateIntensity Intensity of the light estimate.
     */
    public void setLightEstimate(
            com.google.ar.sceneform.rendering.Color lightEstimatorColor, float lightEstimateIntensity) {
        Light light = getLight();
        if (light != null) {
            // A base of 0 means "not yet captured". The first estimate caches the built intensity
            // of 250; if the light's intensity is 0, it is read again on every call.
            if(baseIntensity==0.0f) baseIntensity=light.getIntensity();

            final float baseLightEstimateIntensity = 0.0f;
            // The estimate is scaled by 1.8 and capped at 1. For example, 0.4 gives 0.72, so the
            // intensity is 250 × 0.72 = 180. An estimate of 0.6 gives 1.08, capped to 1, so the
            // intensity is 250.
            float increasedIntensity = Math.min(baseLightEstimateIntensity + (lightEstimateIntensity * 1.8f), 1.0f);
            float newIntensity = baseIntensity * increasedIntensity;

            // The colour starts from a fresh default Color each call, so estimates do not compound
            // across frames.
            com.google.ar.sceneform.rendering.Color newColor = new com.google.ar.sceneform.rendering.Color();
            newColor.r = newColor.r * lightEstimatorColor.r;
            newColor.g = newColor.g * lightEstimatorColor.g;
            newColor.b = newColor.b * lightEstimatorColor.b;

            light.setColor(newColor);
            light.setIntensity(newIntensity);
        }
    }

    /** Sets the intensity of the sun light. */
    public void setLightIntensity(float newIntensity) {
        // This does not change baseIntensity, so later light estimates still scale from the cached
        // base.
        getLight().setIntensity(newIntensity);
    }
}
