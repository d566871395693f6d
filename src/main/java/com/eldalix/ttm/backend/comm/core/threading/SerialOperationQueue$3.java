/*
 * Declares a TimerTask subclass in the operation-queue threading package.
 */
package com.eldalix.ttm.backend.comm.core.threading;

import java.util.TimerTask;

public final class SerialOperationQueue$3
  extends TimerTask
{
  public void run()
  {
    new Exception("Exeption");
    throw null;
  }
}
