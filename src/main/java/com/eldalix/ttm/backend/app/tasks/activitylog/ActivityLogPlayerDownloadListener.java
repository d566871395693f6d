/*
 * Receives download callbacks for one ActivityLogPlayer. Progress is passed on to the player's
 * updateListeners. On completion the audio is loaded first and only then are the listeners told,
 * so they see a loaded player. On an error it either reports the failure or schedules a retry
 * three seconds later, depending on the player's retryCount.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.eldalix.ttm.backend.core.network.http.DownloadTask;
import com.eldalix.ttm.backend.core.network.http.DownloadTaskException;

import java.util.Timer;

public class ActivityLogPlayerDownloadListener implements DownloadTask.UpdateListener {
  public final ActivityLogPlayer player;

  public ActivityLogPlayerDownloadListener(ActivityLogPlayer player) {
    this.player = player;
  }

  @Override
  public void onProgress(long total, long current) {
    player.updateListeners.notifyListeners(listener -> listener.onProgress(total, current), false);
  }

  @Override
  public void onComplete() {
    ActivityLogPlayer.loadDownloadedAudio(player);
    player.updateListeners.notifyListeners(DownloadTask.UpdateListener::onComplete, false);
  }

  @Override
  public void onError(DownloadTaskException exception) {
    // With retryCount at 3 or more the error is passed on to the listeners and no further retry is
    // made. At 1 or 2 the download is retried.
    if (player.retryCount > 2) {
      player.updateListeners.notifyListeners(listener -> listener.onError(exception), false);
    } else {
      ActivityLogPlayer.logger.warning("Download error, will try again in few sec... " + exception);

      // Cancels any earlier retry before scheduling a new one 3000 ms (3 s) later on a fresh daemon
      // Timer thread, which ends when the retry runs or is cancelled.
      player.cancelDownload();
      final Timer timer = new Timer(true);
      player.retryTask = new ActivityLogPlayerRetryTask(player) {
        @Override
        public void run() {
          timer.cancel();
          super.run();
        }

        @Override
        public boolean cancel() {
          timer.cancel();
          return super.cancel();
        }
      };

      timer.schedule(player.retryTask, 3000);
    }
  }

  /**
   * This callback is ignored.
   */
  @Override
  public void onGettingFileInfo() {
  }
}
