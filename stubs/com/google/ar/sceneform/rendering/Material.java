// Stand-in for Sceneform's Material (com.google.ar.sceneform.rendering), which is not served: the
// named parameters and textures set on a material; nothing is shaded.
package com.google.ar.sceneform.rendering;

import java.util.HashMap;
import java.util.Map;

public class Material {
    private final Map<String, Object> parameters = new HashMap<>();

    public Material makeCopy() {
        Material copy = new Material();
        copy.parameters.putAll(parameters);
        return copy;
    }

    public void setFloat(String name, float x) {
        parameters.put(name, new float[] {x});
    }

    public void setFloat2(String name, float x, float y) {
        parameters.put(name, new float[] {x, y});
    }

    public void setFloat3(String name, float x, float y, float z) {
        parameters.put(name, new float[] {x, y, z});
    }

    public void setFloat3(String name, Color color) {
        setFloat3(name, color.r, color.g, color.b);
    }

    public void setFloat4(String name, float x, float y, float z, float w) {
        parameters.put(name, new float[] {x, y, z, w});
    }

    public void setTexture(String name, Texture texture) {
        parameters.put(name, texture);
    }

    /** The value set under name: a float[] or a Texture, or null. */
    public Object getParameter(String name) {
        return parameters.get(name);
    }
}
