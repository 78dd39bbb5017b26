package org.fmod;

import android.content.Context;

/**
 * Stand-in for the FMOD engine's Java side (outside code, not available here). The app's native
 * library does its own sound work, so there is nothing to set up or release.
 */
public class FMOD {
    public static void init(Context context) {
    }

    public static void close() {
    }
}
