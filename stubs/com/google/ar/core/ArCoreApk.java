// Stand-in for ARCore's ArCoreApk (com.google.ar.core), which is not served. This machine's
// stand-in ARCore is always present, so it reports itself installed; the SDK's own checks of the
// Android version and the OpenGL ES version still decide support.
package com.google.ar.core;

import android.content.Context;

public class ArCoreApk {
    private static final ArCoreApk INSTANCE = new ArCoreApk();

    public enum Availability {
        UNKNOWN_CHECKING(true, false),
        UNSUPPORTED_DEVICE_NOT_CAPABLE(false, false),
        SUPPORTED_INSTALLED(false, true);

        private final boolean transientState;
        private final boolean supported;

        Availability(boolean transientState, boolean supported) {
            this.transientState = transientState;
            this.supported = supported;
        }

        public boolean isTransient() {
            return transientState;
        }

        public boolean isSupported() {
            return supported;
        }
    }

    public static ArCoreApk getInstance() {
        return INSTANCE;
    }

    public Availability checkAvailability(Context context) {
        return Availability.SUPPORTED_INSTALLED;
    }
}
