/*
 * Uploads activity log files one at a time from a two-level priority queue on one background
 * thread. enqueueFile attaches an upload processor, queues the file, resets the retry count and
 * wakes the thread. The first call also registers network and app-focus listeners that wake the
 * thread, then starts it. Each loop pass makes the queue head the current item, waits while idle,
 * polls while the item is processing and backs off after a failure. It then removes a completed
 * item, or starts one that is not uploading while the network is available. The monitor `this`
 * guards currentItem and retryCount; `lock` is used only for wait and notify wake-ups.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.utils.HighLowPriorityQueue;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.network.status.AbstractNetworkStatusMonitor;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ActivityLogFileUploadManager implements ManualRelease {

    public static final Logger logger = TMLog.getLogger(ActivityLogFileUploadManager.class, Level.INFO);

    public HighLowPriorityQueue<AbstractActivityLogFile> queue = new HighLowPriorityQueue<>();

    /**
     * The file being worked on. It is read and replaced under synchronized(this), and it stays in
     * the queue until its upload completes.
     */
    public HighLowPriorityQueue.Item<AbstractActivityLogFile> currentItem;
    /**
     * Counts consecutive failed passes to size the backoff. It resets to 0 on every enqueue and
     * whenever an upload completes.
     */
    public int retryCount = 0;

    public FilesQueueProcessingThread processingThread = new FilesQueueProcessingThread();

    public final Object lock = new Object();

    public AbstractNetworkStatusMonitor networkStatusMonitor;

    public ActivityLogFileUploadManager() {
        networkStatusMonitor = PlatformClasses.getInstance().networkStatusMonitor;
    }

    public final void enqueueFile(AbstractActivityLogFile activityLogFile, HighLowPriorityQueue.Priority priority) {
        WebSocketsUploadProcessor webSocketsUploadProcessor = new WebSocketsUploadProcessor(activityLogFile
        );
        // Replaces whatever processor the file had with a new WebSockets processor before queuing.
        activityLogFile.processorListeners.set(webSocketsUploadProcessor);
        queue.enqueue(
                activityLogFile,
                priority
        );
        synchronized (this) {
            // Resetting here also shortens the backoff of a file that is already failing, since
            // the count is shared by all files.
            retryCount = 0;
        }

        synchronized (lock) {
            logger.fine("Sync 8");
            // Wakes the thread from whichever wait it is in: idle, the processing poll or a retry
            // backoff. A wake during backoff ends the delay early.
            lock.notify();
            logger.fine("Sync 8 unlock");
        }

        // run never returns, so once started the thread stays alive and later calls skip listener
        // registration and start.
        if (!processingThread.isAlive()) {

            networkStatusMonitor.listeners.addListener(status -> {
                if (status.isAvailable() && !queue.isEmpty()) {
                    synchronized (lock) {
                        logger.fine("Sync 6");
                        lock.notify();
                        logger.fine("Sync 6 unlock");
                    }
                }
            });

            AppFocus.getInstance().focusListeners.addListener(s -> {
                if (s == AppFocus.State.BECOME_ACTIVE && AppSession.getInstance().networkMonitor.status.isAvailable()) {
                    if (!queue.isEmpty()) {
                        synchronized (lock) {
                            logger.fine("Sync 7");
                            lock.notify();
                            logger.fine("Sync 7 unlock");
                        }
                    }
                }
            });

            processingThread.start();
        }
    }

    /**
     * Poll interval while the current file is processing; the loop re-checks its status after this
     * many milliseconds or on an earlier notify.
     */
    public static int waitTimeoutMs = 1000;

    public class FilesQueueProcessingThread extends Thread {

        @Override
        public void run() {
            //noinspection InfiniteLoopStatement
            while (true) {

                logger.fine("File processing queue thread");
                ActivityLogFileUploadManager.this.checkCurrentProcessingFile();

                try {
                    if (currentItem == null) {
                        logger.fine("Upload queue empty, waiting for unlock");
                        logger.fine("Sync 2");
                        synchronized (ActivityLogFileUploadManager.this.lock) {
                            // The emptiness check happens under the lock, and enqueue adds to the
                            // queue before it notifies. A file queued just before this point is
                            // therefore seen here rather than its wake-up being lost.
                            if (queue.isEmpty()) {
                                ActivityLogFileUploadManager.this.lock.wait();
                            }
                        }
                        logger.fine("Sync unlock 2");
                        logger.fine("Upload queue unlocked");
                    } else if (currentItem.obj.processing) {
                        logger.fine("Sync 3");
                        synchronized (ActivityLogFileUploadManager.this.lock) {
                            ActivityLogFileUploadManager.this.lock.wait(waitTimeoutMs);
                        }
                        logger.fine("Sync 3 unlock");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                logger.fine("Before get processing file (before synchonized)");
                final HighLowPriorityQueue.Item<AbstractActivityLogFile> item;
                logger.fine("Sync 4");

                synchronized (ActivityLogFileUploadManager.this) {
                    item = currentItem;
                }

                if (item != null) {

                    // Backoff grows with the square of the retry count, capped at 120000 ms:
                    // retries 1, 2, 3, 4 give 5000, 20000, 45000 and 80000 ms, and retry 5 would
                    // give 125000, so it is capped. After the wait, a file that is not uploading
                    // falls through to the block below and is started again, which is the actual
                    // retry.
                    if (item.obj.uploadFailed) {
                        final int retries;
                        synchronized (ActivityLogFileUploadManager.this) {
                            retries = ++ActivityLogFileUploadManager.this.retryCount;
                        }
                        // max 2 minutes
                        long retryTimeout = Math.min(120000, 5000L * retries * retries);
                        logger.fine("Timeout befre retry: " + retryTimeout + " (" + retries + ").");

                        logger.warning("Upload file error: " + item.obj.fileFolder + " (retry in: " + retryTimeout + ")");

                        logger.fine("Sync 5");
                        synchronized (ActivityLogFileUploadManager.this.lock) {
                            try {
                                ActivityLogFileUploadManager.this.lock.wait(retryTimeout);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        logger.fine("Sync 5 unlock");

                        if (item != currentItem) {
                            continue;
                        }
                    }

                    synchronized (ActivityLogFileUploadManager.this) {
                        logger.fine(
                                "Current file " + item.obj.fileFolder + " isReading " + item.obj.processing + " isFinishedPr: " + item.obj.uploadComplete
                        );

                        // Removal and clearing currentItem happen together under the monitor, so
                        // the next pass picks up the new queue head.
                        if (currentItem.obj.uploadComplete) {
                            ActivityLogFileUploadManager.this.retryCount = 0;
                            queue.remove(currentItem);
                            logger.fine("Upload file finished: " + currentItem.obj.fileFolder);
                            currentItem = null;
                        } else if (!currentItem.obj.uploading && AppSession.getInstance().networkMonitor.status.isAvailable()) {
                            currentItem.obj.startProcessing();
                            logger.fine("Upload file start: " + currentItem.obj.fileFolder);
                        }
                    }
                }
                logger.fine("Sync 4 unlock");
            }
        }
    }

    /**
     * A current item that is no longer the queue head has been overtaken by a higher-priority
     * file. Its processors are told to cancel and the head takes over, but the cancelled file
     * stays queued and resumes once it becomes the head again.
     */
    private void checkCurrentProcessingFile() {
        logger.fine("File processing queue thread cycle...");
        logger.fine("Sync 1");
        synchronized (this) {
            if (currentItem == null) {
                currentItem = queue.peek();
            }

            if (currentItem != null) {
                if (!(currentItem == queue.peek())) { // higher priority in queue
                    currentItem.obj.processorListeners.notifyListener(AbstractActivityLogFile.UploadDataProcessorInbound::cancel, false);
                    currentItem = queue.peek();
                }
            }
        }
        logger.fine("Sync 1 unlock");
    }
}
