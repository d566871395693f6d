/*
 * WebChromeClient that records the full-screen custom view the WebView shows and clears it when
 * that view is hidden or media playback ends.
 */
package com.eldalix.android.babymonitor3g.view;

import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

public class VideoEnabledWebChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener  {

    public interface ToggledFullscreenCallback
    {
    }

    /**
     * Set only when a FrameLayout custom view was accepted; onHideCustomView acts only while it is
     * true.
     */
    public boolean customViewShown;
    public FrameLayout fullscreenContainer;
    public WebChromeClient.CustomViewCallback customViewCallback;

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        onHideCustomView();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public View getVideoLoadingProgressView() {
        return super.getVideoLoadingProgressView();
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback)
    {
        // Views that are not a FrameLayout are ignored, and any earlier custom-view state is left
        // as it was.
        if (!(view instanceof FrameLayout)) {
            return;
        }

        FrameLayout fullscreenVideoContainer = (FrameLayout) view;
        fullscreenVideoContainer.getFocusedChild();

        customViewShown = true;
        fullscreenContainer = fullscreenVideoContainer;
        customViewCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, int requestCode, CustomViewCallback callback) {
        // requestCode is dropped; both overloads store the same state.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        // The flag is cleared first, so a null container returns early with the callback still
        // stored but no longer reachable through a hide.
        if (customViewShown) {
            customViewShown = false;

            if (fullscreenContainer == null) {
                return;
            }

            if (customViewCallback != null) {
                // The WebView is told the view is gone before the references are dropped.
                customViewCallback.onCustomViewHidden();
            }

            customViewShown = false;
            fullscreenContainer = null;
            customViewCallback = null;
        }
    }
}
