// Stand-in for Sceneform's Preconditions (com.google.ar.sceneform.utilities), which is not served.
package com.google.ar.sceneform.utilities;

public class Preconditions {
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) throw new NullPointerException(String.valueOf(errorMessage));
        return reference;
    }
}
