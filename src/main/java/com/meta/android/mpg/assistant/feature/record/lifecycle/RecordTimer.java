/*
 * A single shared timer measures recording time from SystemClock.elapsedRealtime. While running,
 * it posts a runnable to the main handler that gives the listener the formatted time each second.
 * start resets the origin and begins that chain; stop clears the flag and removes the pending
 * tick.
 */
package com.meta.android.mpg.assistant.feature.record.lifecycle;

import android.os.SystemClock;

import com.meta.android.mpg.mix.util2.MainThread;

import java.util.Locale;

/**
 * The recording's running time, ticking once a second on the main thread as "mm:ss".
 */
public final class RecordTimer {

    public interface OnTickListener {
        void onTick(String time);
    }

    private static class Holder {
        private static final RecordTimer INSTANCE = new RecordTimer();
    }

    public static RecordTimer getInstance() {
        return Holder.INSTANCE;
    }

    private long startTime;
    private boolean running;
    private OnTickListener tickListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick already taken off the queue when stop ran ends here instead of posting itself
            // again.
            if (!running) {
                return;
            }
            if (tickListener != null) {
                tickListener.onTick(getTimeText());
            }
            MainThread.getHandler().postDelayed(this, 1000);
        }
    };

    private RecordTimer() {
    }

    public void setOnTickListener(OnTickListener listener) {
        this.tickListener = listener;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
        running = true;
        // Drops a pending tick first, so a second start does not leave two chains reporting each
        // second.
        MainThread.getHandler().removeCallbacks(tick);
        MainThread.getHandler().postDelayed(tick, 1000);
    }

    public void stop() {
        running = false;
        MainThread.getHandler().removeCallbacks(tick);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * "00:00" while stopped.
     */
    public String getTimeText() {
        // Integer division floors: 125 s elapsed gives 125/60 = 2 and 125 % 60 = 5, so "02:05"; at
        // 100 minutes the minutes field grows to three digits.
        long seconds = running ? (SystemClock.elapsedRealtime() - startTime) / 1000 : 0;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
