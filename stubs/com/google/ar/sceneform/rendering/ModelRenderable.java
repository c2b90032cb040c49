// Stand-in for Sceneform's ModelRenderable (com.google.ar.sceneform.rendering), which is not
// served. A 3D model file cannot be rendered here; the stand-in reads models written as Wavefront
// OBJ text: its "v x y z" lines give the collision box around the vertices and its "g"/"o" lines
// name the submeshes, each with a material of its own. A source without vertices fails to build.
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.net.Uri;

import com.google.ar.sceneform.collision.Box;
import com.google.ar.sceneform.math.Vector3;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

public class ModelRenderable extends Renderable {
    public static Builder builder() {
        return new Builder();
    }

    public ModelRenderable makeCopy() {
        ModelRenderable copy = new ModelRenderable();
        copyInto(copy);
        return copy;
    }

    /**
     * Faces and all lines other than v, g and o are skipped, so no mesh is kept, unlike
     * Sceneform's model, which holds and draws its geometry; an OBJ with no g or o line gets one
     * submesh named default.
     */
    static ModelRenderable parseObj(byte[] source) {
        ModelRenderable model = new ModelRenderable();
        Vector3 min = null;
        Vector3 max = null;
        for (String line : new String(source, StandardCharsets.UTF_8).split("\\r?\\n")) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length >= 4 && parts[0].equals("v")) {
                Vector3 v = new Vector3(Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3]));
                min = min == null ? v : Vector3.min(min, v);
                max = max == null ? v : Vector3.max(max, v);
            } else if (parts.length >= 2 && (parts[0].equals("g") || parts[0].equals("o"))) {
                model.submeshNames.add(parts[1]);
                model.materials.add(new Material());
            }
        }
        if (min == null) throw new IllegalArgumentException("The model source has no vertices");
        if (model.submeshNames.isEmpty()) {
            model.submeshNames.add("default");
            model.materials.add(new Material());
        }
        model.setCollisionShape(new Box(Vector3.subtract(max, min), Vector3.add(min, max).scaled(0.5f)));
        return model;
    }

    public static class Builder {
        private SourceLoader.Opener opener;
        private RenderableDefinition definition;

        public Builder setSource(Context context, Uri uri) {
            opener = SourceLoader.of(context, uri);
            return this;
        }

        public Builder setSource(Context context, int resourceId) {
            opener = SourceLoader.of(context, resourceId);
            return this;
        }

        public Builder setSource(RenderableDefinition definition) {
            this.definition = definition;
            return this;
        }

        public CompletableFuture<ModelRenderable> build() {
            if (definition != null) {
                ModelRenderable model = new ModelRenderable();
                model.updateFromDefinition(definition);
                return CompletableFuture.completedFuture(model);
            }
            if (opener == null) {
                CompletableFuture<ModelRenderable> failed = new CompletableFuture<>();
                failed.completeExceptionally(new IllegalStateException("No source set"));
                return failed;
            }
            return SourceLoader.load(opener, ModelRenderable::parseObj);
        }
    }
}
