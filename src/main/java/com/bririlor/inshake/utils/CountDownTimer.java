package com.bririlor.inshake.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown like android.os.CountDownTimer that can also be paused and resumed. Callbacks run on
 * the main thread: onTick with the time left every interval, onFinish when it reaches zero.
 */
public abstract class CountDownTimer {

    private final long millisInFuture;
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long millisLeft;
    private long stopTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long left = stopTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                millisLeft = 0;
                onFinish();
                return;
            }
            onTick(left);
            handler.postDelayed(this, Math.min(interval, left));
        }
    };

    public CountDownTimer(long millisInFuture, long interval) {
        this.millisInFuture = millisInFuture;
        this.interval = interval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /** Starts counting down from the full time. */
    public CountDownTimer start() {
        cancel();
        millisLeft = millisInFuture;
        run();
        return this;
    }

    /** Stops the countdown for good; resume does nothing afterwards. */
    public void cancel() {
        running = false;
        millisLeft = 0;
        handler.removeCallbacks(tick);
    }

    /** Stops the countdown, keeping the time left. */
    public void pause() {
        if (running) {
            millisLeft = Math.max(0, stopTime - SystemClock.elapsedRealtime());
            running = false;
            handler.removeCallbacks(tick);
        }
    }

    /** Goes on counting down from where pause stopped. */
    public void resume() {
        if (!running && millisLeft > 0) {
            run();
        }
    }

    private void run() {
        running = true;
        stopTime = SystemClock.elapsedRealtime() + millisLeft;
        handler.post(tick);
    }
}
