/*
 * Timer task that restarts the player's download, and each restart counts as one more attempt in
 * retryCount.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import java.util.TimerTask;

public class ActivityLogPlayerRetryTask extends TimerTask {
  public final ActivityLogPlayer player;

  public ActivityLogPlayerRetryTask(ActivityLogPlayer player) {
    this.player = player;
  }

  @Override
  public void run() {
    ActivityLogPlayer.logger.fine("Restart of download..." + this.toString());
    player.startDownload();
  }
}
