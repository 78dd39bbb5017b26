/* Stand-in for libstlport_shared.so, the STLport C++ runtime that SoundEffectsActivity loads (outside
 * code, not available here). The app's native library is C and needs nothing from it, so it is empty. */
