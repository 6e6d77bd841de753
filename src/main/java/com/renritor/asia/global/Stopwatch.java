/*
 * Adds up running time across pauses on a monotonic clock.
 */
package com.renritor.asia.global;

import android.os.SystemClock;

/**
 * Measures running time in ms on SystemClock; start also resumes after pause.
 */
public class Stopwatch {
    private long startTime = 0;
    /**
     * Time banked by earlier pauses; startTime marks the start of the current run.
     */
    private long pausedTime = 0;
    private boolean running = false;

    public void start() {
        if (!running) {
            startTime = SystemClock.elapsedRealtime();
            running = true;
        }
    }

    public void pause() {
        if (running) {
            // Example: a start at 1000 and a pause at 4000 bank 3000; after a start at 10000,
            // getElapsedTime at 12000 returns 5000.
            pausedTime += SystemClock.elapsedRealtime() - startTime;
            running = false;
        }
    }

    /**
     * Also stops a running watch; the next start sets startTime again.
     */
    public void reset() {
        pausedTime = 0;
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public long getElapsedTime() {
        return running ? pausedTime + SystemClock.elapsedRealtime() - startTime : pausedTime;
    }
}
