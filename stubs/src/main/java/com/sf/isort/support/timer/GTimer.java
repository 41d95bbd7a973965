/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.support.timer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 全局定时器。
 */
public class GTimer {
    private static final GTimer INSTANCE = new GTimer();
    private final Timer timer = new Timer("g-timer", true);

    public static GTimer getInstance() {
        return INSTANCE;
    }

    public void setTimerTask(TimerTask task, long delay, long period) {
        timer.schedule(task, delay, period);
    }
}
