/*
 * A Runnable whose run method returns at once without doing anything.
 */
package com.eldalix.android.babymonitor3g.manager;

public class BSSilentMode$1 implements Runnable {
    @Override
    public void run() {
    }
}
