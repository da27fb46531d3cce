// Stand-in for the UXCam SDK (not served by any registry): only the members this app calls.
// It records the app key and does nothing else: no session is recorded or uploaded.
package com.uxcam;

public final class UXCam {

    private static volatile String appKey;

    private UXCam() {
    }

    public static void startWithKey(String key) {
        appKey = key;
    }
}
