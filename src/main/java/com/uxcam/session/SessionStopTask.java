/*
 * Blocks its thread twice. First it pauses capture for SdkConfig.maxQueueSize milliseconds; then,
 * if anotherAppPauseDelay is positive, it sets pausedForAnotherApp for that long. After that it
 * clears the flags and SessionController.running.
 */
package com.uxcam.session;

import com.uxcam.UxCamCore;
import com.uxcam.log.Logger;
import com.uxcam.model.SdkConfig;
import com.uxcam.screenshot.CaptureState;
import com.uxcam.screenshot.ScreenshotState;

class SessionStopTask implements Runnable {
    SessionStopTask(ActivityCounter counter) {
    }

    public void run() {
        try {
            ScreenshotState.capturePaused = true;
            Thread.sleep(SdkConfig.maxQueueSize);
            ScreenshotState.capturePaused = false;
            if (CaptureState.anotherAppPauseDelay > 0) {
                CaptureState.pausedForAnotherApp = true;
                Thread.sleep(CaptureState.anotherAppPauseDelay);
            }
            CaptureState.pausedForAnotherApp = false;
            SessionController.running = false;
            // The session stops only if no activity became active during the waits.
            if (ActivityCounter.activeCount == 0) {
                Logger.forTag("ctest").debug("activity count is 0 can stop session");
                UxCamCore.stopSession();
            }
        } catch (InterruptedException e) {
            Logger.forTag("UXCam").error(e);
        }
    }
}
