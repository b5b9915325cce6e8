/*
 * A one-method callback; implementers react to expiry in onTimeout.
 */
package unnamed;

/**
 * Told by a TimeoutWatchdog when its time ran out before it was cancelled.
 */
public interface TimeoutListener {
    void onTimeout();
}
