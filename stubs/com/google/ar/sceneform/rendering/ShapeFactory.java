// Stand-in for Sceneform's ShapeFactory (com.google.ar.sceneform.rendering), which is not served:
// a cube is one submesh with the given material and a box of its size and centre.
package com.google.ar.sceneform.rendering;

import com.google.ar.sceneform.collision.Box;
import com.google.ar.sceneform.math.Vector3;

public class ShapeFactory {
    public static ModelRenderable makeCube(Vector3 size, Vector3 center, Material material) {
        ModelRenderable cube = new ModelRenderable();
        cube.submeshNames.add("cube");
        cube.materials.add(material);
        cube.setCollisionShape(new Box(size, center));
        return cube;
    }
}
