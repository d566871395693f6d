/*
 * Timer task whose run always throws a NullPointerException.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import java.util.TimerTask;

public class UploadFileTestTimerTask extends TimerTask {
  @Override
  public void run() {
    throw null;
  }
}
