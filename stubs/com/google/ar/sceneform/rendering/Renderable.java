// Stand-in for Sceneform's Renderable (com.google.ar.sceneform.rendering), which is not served:
// what a node shows, as named submeshes with their materials and a collision shape; nothing is
// drawn.
package com.google.ar.sceneform.rendering;

import com.google.ar.sceneform.collision.Box;
import com.google.ar.sceneform.collision.CollisionShape;
import com.google.ar.sceneform.math.Vector3;

import java.util.ArrayList;
import java.util.List;

public abstract class Renderable {
    final List<String> submeshNames = new ArrayList<>();
    final List<Material> materials = new ArrayList<>();
    private CollisionShape collisionShape;
    private boolean shadowCaster = true;
    private boolean shadowReceiver = true;
    private int renderPriority = 4;

    void copyInto(Renderable copy) {
        copy.submeshNames.addAll(submeshNames);
        for (Material material : materials) copy.materials.add(material.makeCopy());
        copy.collisionShape = collisionShape == null ? null : collisionShape.makeCopy();
        copy.shadowCaster = shadowCaster;
        copy.shadowReceiver = shadowReceiver;
        copy.renderPriority = renderPriority;
    }

    public CollisionShape getCollisionShape() {
        return collisionShape;
    }

    public void setCollisionShape(CollisionShape collisionShape) {
        this.collisionShape = collisionShape;
    }

    public int getSubmeshCount() {
        return submeshNames.size();
    }

    public String getSubmeshName(int index) {
        return submeshNames.get(index);
    }

    public Material getMaterial(int submeshIndex) {
        return materials.get(submeshIndex);
    }

    public void setMaterial(int submeshIndex, Material material) {
        materials.set(submeshIndex, material);
    }

    public boolean isShadowCaster() {
        return shadowCaster;
    }

    public void setShadowCaster(boolean shadowCaster) {
        this.shadowCaster = shadowCaster;
    }

    public boolean isShadowReceiver() {
        return shadowReceiver;
    }

    public void setShadowReceiver(boolean shadowReceiver) {
        this.shadowReceiver = shadowReceiver;
    }

    public int getRenderPriority() {
        return renderPriority;
    }

    public void setRenderPriority(int renderPriority) {
        this.renderPriority = renderPriority;
    }

    /** Takes the definition's submeshes and the box around its vertices. */
    public void updateFromDefinition(RenderableDefinition definition) {
        submeshNames.clear();
        materials.clear();
        for (RenderableDefinition.Submesh submesh : definition.getSubmeshes()) {
            submeshNames.add(submesh.getName());
            materials.add(submesh.getMaterial());
        }
        // Triangle indices, normals and texture coordinates go unread; only the names, materials
        // and the vertices' bounds are kept, where Sceneform builds a drawable mesh from the
        // definition.
        List<Vertex> vertices = definition.getVertices();
        if (vertices.isEmpty()) {
            collisionShape = null;
            return;
        }
        Vector3 min = vertices.get(0).getPosition();
        Vector3 max = vertices.get(0).getPosition();
        for (Vertex vertex : vertices) {
            min = Vector3.min(min, vertex.getPosition());
            max = Vector3.max(max, vertex.getPosition());
        }
        collisionShape = new Box(Vector3.subtract(max, min), Vector3.add(min, max).scaled(0.5f));
    }
}
