/*
 * Clears capturePaused, then resumes the session at once. If anotherAppPauseDelay is positive, it
 * instead sets pausedForAnotherApp and resumes after that many milliseconds.
 */
package com.uxcam.session;

import com.uxcam.log.Logger;
import com.uxcam.screenshot.CaptureState;
import com.uxcam.screenshot.ScreenshotState;

class PauseTask implements Runnable {
    final SessionController owner;

    PauseTask(SessionController controller) {
        this.owner = controller;
    }

    public void run() {
        ScreenshotState.capturePaused = false;
        if (CaptureState.anotherAppPauseDelay > 0) {
            CaptureState.pausedForAnotherApp = true;
            Logger.forTag("UXCam").logTagged("pauseForAnotherApp", "pauseForAnotherApp true");
            // The scheduled task is kept in the controller's pauseResetTask field as it is posted.
            this.owner.handler.postDelayed(this.owner.pauseResetTask = new PauseResetTask(this), CaptureState.anotherAppPauseDelay);
            return;
        }
        CaptureState.pausedForAnotherApp = false;
        this.owner.resumeSession();
    }
}
