/*
 * Pairs a CountDownTimer with a start time in milliseconds, through public fields plus getters and
 * setters.
 */
package com.hm.eJobsUsers.data;

import android.os.CountDownTimer;

public class CustomTime {
    /**
     * Fields can be read or written directly, since they are public. Nothing here starts or
     * cancels the timer.
     */
    public long milisecondsStart;
    public CountDownTimer timer;

    public CustomTime(long milisecondsStart, CountDownTimer timer) {
        this.milisecondsStart = milisecondsStart;
        this.timer = timer;
    }

    public long getMilisecondsStart() {
        return milisecondsStart;
    }

    public void setMilisecondsStart(long milisecondsStart) {
        this.milisecondsStart = milisecondsStart;
    }

    public CountDownTimer getTimer() {
        return timer;
    }

    public void setTimer(CountDownTimer timer) {
        this.timer = timer;
    }
}
