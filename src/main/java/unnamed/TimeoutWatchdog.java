/*
 * Runs its own thread, started by the constructor, that waits up to timeoutMillis on a one-count
 * latch. cancel ends the wait early, while a timeout or an interrupt calls the listener's
 * onTimeout and then sets timedOut.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Watchdog thread that notifies the listener when it is not cancelled before the timeout
 * elapses or when it is interrupted.
 */
class TimeoutWatchdog extends Thread {
    /**
     * Weak, so the watchdog does not keep the listener alive; once the listener has been
     * collected, notifyTimeout does nothing and timedOut stays false.
     */
    private WeakReference<TimeoutListener> listener;
    private long timeoutMillis;
    CountDownLatch latch;
    volatile boolean timedOut;

    public TimeoutWatchdog(TimeoutListener listener, long timeoutMillis) {
        this.listener = new WeakReference<TimeoutListener>(listener);
        this.timeoutMillis = timeoutMillis;
        this.latch = new CountDownLatch(1);
        timedOut = false;

        start();
    }

    private void notifyTimeout() {
        TimeoutListener listener = this.listener.get();
        if (listener != null) {
            listener.onTimeout();
            timedOut = true;
        }
    }

    public void cancel() {
        latch.countDown();
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    @Override
    public void run() {
        try {
            if (!latch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                notifyTimeout();
            }
        } catch (InterruptedException e) {
            notifyTimeout();
        }
    }
}
