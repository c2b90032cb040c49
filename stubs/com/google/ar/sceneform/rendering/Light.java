// Stand-in for Sceneform's Light (com.google.ar.sceneform.rendering), which is not served: a
// light's type, colour and intensity, as set; nothing is lit.
package com.google.ar.sceneform.rendering;

public class Light {
    public enum Type { POINT, DIRECTIONAL, SPOTLIGHT }

    private final Type type;
    private Color color;
    private float intensity;
    /**
     * Stored but never read here; no shadow is cast and nothing is lit, unlike a Sceneform light
     * set on a node.
     */
    private final boolean shadowCastingEnabled;

    private Light(Builder builder) {
        type = builder.type;
        color = builder.color;
        intensity = builder.intensity;
        shadowCastingEnabled = builder.shadowCastingEnabled;
    }

    public static Builder builder(Type type) {
        return new Builder(type);
    }

    public Color getColor() {
        return new Color(color.r, color.g, color.b, color.a);
    }

    public void setColor(Color color) {
        this.color = new Color(color.r, color.g, color.b, color.a);
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public static class Builder {
        private final Type type;
        private Color color = new Color();
        private float intensity = 2500f;
        private boolean shadowCastingEnabled;

        private Builder(Type type) {
            this.type = type;
        }

        public Builder setColor(Color color) {
            this.color = color;
            return this;
        }

        public Builder setIntensity(float intensity) {
            this.intensity = intensity;
            return this;
        }

        public Builder setShadowCastingEnabled(boolean enabled) {
            shadowCastingEnabled = enabled;
            return this;
        }

        public Light build() {
            return new Light(this);
        }
    }
}
