package com.pelbeza.culliganap.sessionexpire;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Watches the activity in front for idleness: once period milliseconds pass with no touch, it
 * sends ACTION_FINISH, which BaseActivity turns into the "Expired" alert, and ends.
 */
public class Waiter extends Thread {

    public static final String ACTION_FINISH = "com.pelbeza.culligan.ACTION_FINISH";
    private static final long CHECK_INTERVAL = 1000;
    private final Activity activity;
    private final long period;
    private volatile long lastUsed;
    private volatile boolean stop;

    public Waiter(Activity activity, long period) {
        this.activity = activity;
        this.period = period;
        lastUsed = SystemClock.elapsedRealtime();
        setDaemon(true);
    }

    @Override
    public void run() {
        while (!stop) {
            if (SystemClock.elapsedRealtime() - lastUsed >= period) {
                stop = true;
                activity.runOnUiThread(() -> activity.sendBroadcast(new Intent(ACTION_FINISH)));
                return;
            }
            try {
                Thread.sleep(CHECK_INTERVAL);
            } catch (InterruptedException e) {
                // stopThread wakes the thread so that it ends at once.
            }
        }
    }

    /**
     * Restarts the idle clock.
     */
    public void touch() {
        lastUsed = SystemClock.elapsedRealtime();
    }

    public void stopThread() {
        stop = true;
        interrupt();
    }
}
