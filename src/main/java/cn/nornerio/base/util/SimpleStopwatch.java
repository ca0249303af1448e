package cn.nornerio.base.util;

import cn.nornerio.common.annotation.KeepPublic;

@KeepPublic
public class SimpleStopwatch {
    private long startTime;
    private long stopTime;

    /**
     * Reset to zero.
     */
    public void reset() {
        startTime = 0L;
        stopTime = 0L;
    }

    /**
     * Reset and start.
     *
     * @see #stop()
     */
    public void start() {
        reset();
        startTime = System.currentTimeMillis();
    }

    /**
     * Stop the stopwatch.
     *
     * @see #start()
     */
    public void stop() {

        stopTime = System.currentTimeMillis();
    }

    /**
     * Stop and returns elapsed time in milliseconds.
     *
     * @see #stop()
     * @see #getTime()
     */
    public long stopAndGetTime() {
        stop();
        return getTime();
    }

    /**
     * Returns the time in milliseconds between the last start and stop.
     */
    public long getTime() {

        return stopTime - startTime;

    }
}
