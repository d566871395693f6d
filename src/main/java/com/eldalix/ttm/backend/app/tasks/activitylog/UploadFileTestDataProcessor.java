package com.eldalix.ttm.backend.app.tasks.activitylog;

import java.util.Timer;
import java.util.TimerTask;

public class UploadFileTestDataProcessor implements AbstractActivityLogFile.UploadDataProcessorInbound {
  /**
   * Must be set through attach before process or finish is called.
   */
  public AbstractActivityLogFile.UploadDataProcessorOutbound outbound;

  @Override
  public void attach(AbstractActivityLogFile.UploadDataProcessorOutbound outbound) {
    this.outbound = outbound;
  }

  @Override
  public void process(byte[] data) {
    UploadFileTest.logger.fine("Processing data: " + data);
    // simulate network transfer delay
    final Timer timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        timer.cancel();
        UploadFileTestDataProcessor.this.outbound.onReadingReleased();
      }
    }, 2000);
  }

  @Override
  public void finish() {
    UploadFileTest.logger.fine("Finished - will send confirm");
    // The finish confirmation arrives 1000 ms later.
    final Timer timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        timer.cancel();
        UploadFileTestDataProcessor.this.outbound.onFinished();
      }
    }, 1000);
  }

  @Override
  public void cancel() {
  }
}
