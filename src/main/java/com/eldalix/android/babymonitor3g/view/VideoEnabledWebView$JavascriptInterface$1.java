/*
 * Runnable whose run method does nothing when executed.
 */
package com.eldalix.android.babymonitor3g.view;

public class VideoEnabledWebView$JavascriptInterface$1 implements Runnable {

    @Override
    public void run() {
    }
}
