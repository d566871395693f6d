/*
 * Runs tasks one at a time in the order they were enqueued. Each task gets its own SettableFuture
 * and counts as done only when it sets or fails that future. The head of the list stays there
 * while it runs, which keeps later items waiting. A callback on the head's future notifies the
 * listener and the per-task callback, removes the item and calls runNext to start the following
 * one. Task bodies run on a single-thread executor, while the completion callbacks run on
 * whichever thread completes the future.
 */
package com.eldalix.ttm.backend.comm.core.threading;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

/**
 * Queue of operations executed serially.
 */
public class SerialOperationQueue<T, TaskT extends SerialOperationQueue.Task> implements ManualRelease {
    public static final Logger LOG = TMLog.getLogger(SerialOperationQueue.class, Level.INFO);

    /**
     * Items in enqueue order. The first one is the running or next-to-run task, and an item leaves
     * only after its future completes.
     */
    public final List<TaskItem> taskItems = Collections.synchronizedList(new ArrayList<>());
    public Executor executor = Executors.newSingleThreadExecutor();
    
    /**
     * Optional; each notification is skipped while it is null.
     */
    public OperationQueueListener<T,TaskT> listener;
    /**
     * Adds task to queue, once there are no other tasks in queue, this task is scheduled to start
     *
     * @param task task
     * @param callback if no error occurs Throwable is <code>null</code>
     */
    public void enqueue(TaskT task, @Nullable final ErrorCallback callback) {

        final TaskItem item = new TaskItem(task, callback);
        taskItems.add(item);

        LOG.fine("Adding task, currently in queue: " + size());

        // directExecutor makes this callback run on the thread that completes the future, which
        // may be a thread the task chose rather than the queue's executor.
        Futures.addCallback(item.future, new FutureCallback<T>() {
            @Override
            public void onSuccess(@Nullable T result) {
                LOG.fine("Success task " + item);
                if (listener != null) {
                    listener.onTaskSucceeded(task, result);
                }
                if (item.callback != null) {
                    // A null error is how success is reported through ErrorCallback.
                    item.callback.onError(null);
                }

                LOG.fine("Before removing task 1" + item +  ", still in queue " + size());
                synchronized (taskItems) {
                    taskItems.remove(item);
                }
                LOG.fine("Removing task 1" + item +  ", still in queue " + size());
                runNext();
            }

            @Override
            public void onFailure(Throwable t) {
                LOG.fine("Failed task " + item);
                // Wrapped so the listener and callback, which take Exception, also receive
                // Throwables that are not Exceptions.
                Exception e = new Exception(t);
                if (listener != null) {
                    listener.onTaskFailed(task, e);
                }
                if (item.callback != null) {
                    item.callback.onError(e);
                }

                LOG.fine("Before removing task 2" + item + ", still in queue " + size());
                synchronized (taskItems) {
                    taskItems.remove(item);
                }
                LOG.fine("Removing task 2" + item + ", still in queue " + size());

                runNext();
            }
        }, MoreExecutors.directExecutor() );

        // Only an item that finds the queue otherwise empty is started here; each later item is
        // started by runNext in the completion callback of the one before. Example: enqueue A
        // (size 1, A starts), then enqueue B (size 2, B waits). When A completes, it is removed
        // and runNext starts B. When B completes, runNext finds nothing and fires onQueueEmpty.
        if (size() == 1) {
            runNext();
        }
    }

    public int size() {
        synchronized (taskItems) {
            return taskItems.size();
        }
    }

    /**
     * Starts the head item if it has not started yet. A started head means a task is still
     * running, so the method returns without doing anything. The nested size() call takes the same
     * monitor again, which Java's reentrant locks allow.
     */
    public final void runNext() {
        TaskItem run = null;

        synchronized (taskItems) {
            if (size() > 0) {
                run = taskItems.get(0);
                if (run.started) {
                    return;
                }
                run.started = true;
            }
        }
        // Listener notification and the hand-off to the executor happen after the synchronized
        // block, so neither runs while holding the taskItems monitor.
        if (run == null) {
            if (listener != null) {
                listener.onQueueEmpty();
            }
            return;
        }
        final TaskItem finalRun = run;
        LOG.fine("Starting task " + finalRun);
        executor.execute(() -> finalRun.run());
    }

    /**
     * Called when operation is done.
     */
    public interface OperationQueueListener<T,TaskT> {
        void onTaskSucceeded(TaskT task, T result);
        void onTaskFailed(TaskT task, Exception e);

        /**
         * Queue is empty, no other tasks in this queue
         */
        void onQueueEmpty();
    }

    /**
     * A task must eventually set or fail the future it receives, possibly from another thread.
     * Until it does, its item stays at the head and no later task starts.
     */
    public interface Task<T> {
        void execute(SettableFuture<T> future);
    }

    /**
     * Non-static, so it shares the queue's T and TaskT; its future is the one handed to the task
     * and watched by the enqueue callback.
     */
    public class TaskItem {
        public SettableFuture<T> future = SettableFuture.create();

        public TaskT task;
        public ErrorCallback callback;
        // Guarded by taskItems; set once the item has been handed to the executor.
        private boolean started;

        public TaskItem(TaskT task, @Nullable ErrorCallback callback) {
            this.task = task;
            this.callback = callback;
        }

        /**
         * A RuntimeException thrown directly from execute is turned into a failed future, so the
         * failure path still removes the item and starts the next one.
         */
        public void run() {
            try {
                task.execute(future);
            } catch (RuntimeException e) {
                future.setException(e);
            }
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("TaskItem{");
            sb.append("task=").append(task);
            sb.append('}');
            return sb.toString();
        }
    }



}
