/*
 * Times nested named sections with a stack of elapsedRealtime start times, logging each duration
 * as a warning above a threshold and as debug otherwise; traceEnd closes the latest traceBegin.
 */
package com.transsion.kolun.util;

import android.os.SystemClock;
import android.util.Pair;

import java.util.ArrayDeque;
import java.util.Deque;

public final class TimingTrace {

    private final String mTag;
    private final long mWarnDuration;
    private final Deque<Pair<String, Long>>
            mStartTimes = new ArrayDeque<>();

    public TimingTrace(String tag) {
        this.mTag = tag;
        this.mWarnDuration = 10L;
    }

    public TimingTrace(String tag, long warnDuration) {
        this.mTag = tag;
        this.mWarnDuration = warnDuration;
    }

    public void traceBegin(String name) {
        this.mStartTimes.push(Pair.create(name, SystemClock.elapsedRealtime()));
    }

    public void traceEnd() {
        // Pops unchecked, so a traceEnd without a matching traceBegin throws
        // NoSuchElementException.
        Pair<String, Long> event = this.mStartTimes.pop();
        logDuration(event.first, SystemClock.elapsedRealtime() - event.second);
    }

    public void logDuration(String name, long duration) {
        // Strictly greater: with 10, a 10 ms section logs at debug and 11 ms warns.
        if (duration > this.mWarnDuration) {
            KolunLog.w(mTag, name + " took to complete: " + duration + "ms");
        } else {
            KolunLog.d(mTag, name + " took to complete: " + duration + "ms");
        }
    }
}
