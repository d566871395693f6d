/*
 * An OperationQueueListener for queues of Integer results whose three callbacks have empty bodies.
 * Setting it on a queue therefore has the same effect as leaving the listener null.
 */
package com.eldalix.ttm.backend.comm.core.threading;

public final class SerialOperationQueue$2
implements SerialOperationQueue.OperationQueueListener<Integer, SerialOperationQueue.Task<Integer>>
{
  @Override
  public void onTaskSucceeded(SerialOperationQueue.Task<Integer> paramTask, Integer paramInteger) {}
  
  @Override
  public void onTaskFailed(SerialOperationQueue.Task<Integer> paramTask, Exception paramException) {}
  
  @Override
  public void onQueueEmpty() {}
}
