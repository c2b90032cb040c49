// Stand-in for Sceneform's MaterialFactory (com.google.ar.sceneform.rendering), which is not
// served: builds the plain transparent materials the AR SDK asks for.
package com.google.ar.sceneform.rendering;

import android.content.Context;

import java.util.concurrent.CompletableFuture;

public class MaterialFactory {
    public static CompletableFuture<Material> makeTransparentWithColor(Context context, Color color) {
        Material material = new Material();
        material.setFloat4("color", color.r, color.g, color.b, color.a);
        return CompletableFuture.completedFuture(material);
    }

    public static CompletableFuture<Material> makeTransparentWithTexture(Context context, Texture texture) {
        Material material = new Material();
        material.setTexture("texture", texture);
        return CompletableFuture.completedFuture(material);
    }
}
