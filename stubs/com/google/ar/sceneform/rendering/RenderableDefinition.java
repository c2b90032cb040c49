// Stand-in for Sceneform's RenderableDefinition (com.google.ar.sceneform.rendering), which is not
// served: vertices and the submeshes that index them, from which a renderable is built.
package com.google.ar.sceneform.rendering;

import java.util.ArrayList;
import java.util.List;

public class RenderableDefinition {
    private final List<Vertex> vertices;
    private final List<Submesh> submeshes;

    private RenderableDefinition(List<Vertex> vertices, List<Submesh> submeshes) {
        this.vertices = vertices;
        this.submeshes = submeshes;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<Vertex> getVertices() {
        return vertices;
    }

    public List<Submesh> getSubmeshes() {
        return submeshes;
    }

    public static class Builder {
        private List<Vertex> vertices = new ArrayList<>();
        private List<Submesh> submeshes = new ArrayList<>();

        public Builder setVertices(List<Vertex> vertices) {
            this.vertices = new ArrayList<>(vertices);
            return this;
        }

        public Builder setSubmeshes(List<Submesh> submeshes) {
            this.submeshes = new ArrayList<>(submeshes);
            return this;
        }

        public RenderableDefinition build() {
            return new RenderableDefinition(vertices, submeshes);
        }
    }

    public static class Submesh {
        private final String name;
        /**
         * Kept but never read or exposed by this stub, whereas Sceneform forms the submesh's
         * triangles from these indices into the vertex list.
         */
        private final List<Integer> triangleIndices;
        private final Material material;

        private Submesh(Builder builder) {
            name = builder.name;
            triangleIndices = builder.triangleIndices;
            material = builder.material;
        }

        public static Builder builder() {
            return new Builder();
        }

        public String getName() {
            return name;
        }

        public Material getMaterial() {
            return material;
        }

        public static class Builder {
            private String name = "";
            private List<Integer> triangleIndices = new ArrayList<>();
            private Material material;

            public Builder setName(String name) {
                this.name = name;
                return this;
            }

            public Builder setTriangleIndices(List<Integer> triangleIndices) {
                this.triangleIndices = new ArrayList<>(triangleIndices);
                return this;
            }

            public Builder setMaterial(Material material) {
                this.material = material;
                return this;
            }

            public Submesh build() {
                return new Submesh(this);
            }
        }
    }
}
