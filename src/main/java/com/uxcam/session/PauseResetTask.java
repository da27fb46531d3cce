/*
 * Runs when PauseTask's delay ends: resumes the session through the controller reached from
 * PauseTask, then clears pausedForAnotherApp and logs it.
 */
package com.uxcam.session;

import com.uxcam.log.Logger;
import com.uxcam.screenshot.CaptureState;

class PauseResetTask implements Runnable {
    final PauseTask owner;

    PauseResetTask(PauseTask pauseTask) {
        this.owner = pauseTask;
    }

    public void run() {
        this.owner.owner.resumeSession();
        CaptureState.pausedForAnotherApp = false;
        Logger.forTag("UXCam").logTagged("pauseForAnotherApp", "pauseForAnotherApp false");
    }
}
