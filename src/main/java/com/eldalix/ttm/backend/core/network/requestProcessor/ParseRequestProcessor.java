/*
 * Runs one worker loop that works through the queue of stored requests one at a time. It takes the
 * first DbRequest, drops it if the local row it points to is gone, picks a request type from the
 * stored operation ordinal, and sends the built HTTP request asynchronously. A permit from the
 * fair one-permit semaphore is held from picking a request until its response callback runs.
 * readyToProcess and this object's monitor link the loop to the callback: a success deletes the
 * request and wakes the loop at once, while an error leaves the request queued and the retry waits
 * for the 8 s timeout.
 */
package com.eldalix.ttm.backend.core.network.requestProcessor;

import com.eldalix.ttm.backend.app.dao.GenericDao;
import com.eldalix.ttm.backend.app.dao.RequestDao;
import com.eldalix.ttm.backend.core.db.AppDatabase;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.network.http.CallbackWithHttpResponse;
import com.eldalix.ttm.backend.core.network.http.HttpClient;
import com.eldalix.ttm.backend.core.network.http.HttpRequest;
import com.eldalix.ttm.backend.core.network.http.HttpResponse;
import com.eldalix.ttm.backend.core.network.parseapi.transform.ParseTransformContainer;
import com.eldalix.ttm.backend.core.network.requestProcessor.requestTypes.AbstractRequestType;
import com.eldalix.ttm.backend.core.network.requestProcessor.requestTypes.ParseArrayRelationRequestType;
import com.eldalix.ttm.backend.core.network.requestProcessor.requestTypes.ParseRelationRequestType;
import com.eldalix.ttm.backend.core.network.requestProcessor.requestTypes.ParseRequestType;
import com.eldalix.ttm.backend.core.network.requestProcessor.requestTypes.UploadFileRequestType;
import com.eldalix.ttm.backend.core.network.status.NetworkStatus;
import com.eldalix.ttm.backend.core.network.status.NetworkStatusMonitorListener;
import com.eldalix.ttm.backend.database.model.DbRequest;

import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ParseRequestProcessor implements NetworkStatusMonitorListener, Runnable
{

    /**
     * Stored in DbRequest as an ordinal and read back through values(), so reordering or inserting
     * constants changes the meaning of requests already queued.
     */
    public enum Operation
    {
        GENERIC_HTTP_REQUEST,
        CREATE,
        READ,
        UPDATE,
        DELETE,
        RELATION_ADD,
        FILEUPLOAD,
        RELATION_ARRAY_ADD,
	}

    public static final Logger logger = TMLog.getLogger(ParseRequestProcessor.class, Level.WARNING);

    public RequestDao requestDao;
	/**
	 * Starts false. The loop takes no request until something sets this to true and the network
	 * reports itself available.
	 */
	public boolean readyToProcess = false;
	/**
	 * Must be true before run() is called, otherwise run returns at once; setting it false ends
	 * the loop at its next check.
	 */
	public boolean running = false;
	public GenericDao genericDao;
	/**
	 * One permit, taken before a request is picked and given back either on an early exit or in
	 * the response callback.
	 */
	public Semaphore semaphore = new Semaphore(1, true);

	public ParseRequestProcessor(RequestDao requestDao, AppDatabase database) {
        new ParseTransformContainer();
        this.requestDao = requestDao;
        this.genericDao = new GenericDao();
        // Field initializers run before the constructor body, so this overrides the UNKNOWN
        // default on the field below: a new processor counts the network as available.
        networkStatus = NetworkStatus.WIFI_AVAILABLE;
	}

	public NetworkStatus networkStatus = NetworkStatus.UNKNOWN;

	@Override
	public void onStatusChanged(NetworkStatus status) {
		// Holds only the latest status; each pass of the loop checks it through isAvailable().
		networkStatus = status;
	}

	@Override
	public void run() {
        final HttpClient httpClient = HttpClient.getInstance();
        logger.finest("Starting thread...");
	    while (running) {
	        // each pass handles at most one request, then re-checks the running flag
	        while (true) {
			// Reached when the worker is ready and the network is available, or when running was
			// cleared. In the second case the break below leaves the inner loop, and the outer
			// loop then ends.
			if ((readyToProcess && networkStatus.isAvailable()) || !running) {
				if (!running) {
					break;
				}
				logger.finest("Processing!");

	    		try {
	    			semaphore.acquire();
	    		} catch (InterruptedException e1) {
	    			e1.printStackTrace();
	    		}
	    		synchronized (this) {

		    		// Cleared before picking, so this loop takes no second request until the
		    		// callback or another caller sets it again.
		    		readyToProcess = false;
	    			final DbRequest nextRequest =  requestDao.findFirst(null);
	    			if (nextRequest == null) {
	    				// Queue empty: the permit is returned, and with readyToProcess now false
	    				// the loop only waits until something re-arms it.
	    				semaphore.release();
	    				break;
	    			}

                    logger.fine("Processing: " + nextRequest.getTableName() + " dbId: " + nextRequest.getDbId() + " rowId: " + nextRequest.getRowId());

	    			// An ordinal outside the enum's range makes values()[...] throw
	    			// ArrayIndexOutOfBoundsException.
	    			Operation op = Operation.values()[nextRequest.getOperation()];
	    			// These operations depend on a local row. READ, DELETE and
	    			// GENERIC_HTTP_REQUEST skip the check and count as existing.
	    			boolean shouldBeInDb = op == Operation.UPDATE
                            || op == Operation.CREATE
                            || op == Operation.RELATION_ADD
                            || op == Operation.RELATION_ARRAY_ADD
                            || op == Operation.FILEUPLOAD;
	    			boolean existing;
	    			if (shouldBeInDb) {
	    				existing = genericDao.existsByRowId(nextRequest.getTableName(), nextRequest.getDbId());
	    			} else {
	    				existing = true;
	    			}


                    // The source row was deleted locally, so the request is dropped without being
                    // sent and its permit is returned.
                    if (!existing) {
                        logger.fine("Row " + nextRequest.getDbId() + " does not exist in " + nextRequest.getTableName() + ", deleting.");
	    				requestDao.delete(nextRequest);
	    				semaphore.release();
	    				break;
	    			}

					AbstractRequestType requestType;
					// RELATION_ADD, RELATION_ARRAY_ADD and FILEUPLOAD get their own types. Every
					// other operation, including CREATE, UPDATE and DELETE, goes to
					// ParseRequestType.
					if (nextRequest.getOperation() == Operation.RELATION_ADD.ordinal()) {
                        requestType = new ParseRelationRequestType(nextRequest);
                    } else if (nextRequest.getOperation() == Operation.RELATION_ARRAY_ADD.ordinal()) {
                        requestType = new ParseArrayRelationRequestType(nextRequest);
                    } else if (nextRequest.getOperation() == Operation.FILEUPLOAD.ordinal()) {
						requestType = new UploadFileRequestType(nextRequest);
                    } else {
						requestType = new ParseRequestType(nextRequest);
					}

                    final AbstractRequestType capturedType = requestType;
                    HttpRequest httpRequest = requestType.buildHttpRequest();
                    byte[] data = null;
                    // Only uploads send raw bytes, which are taken from the upload type's fileData
                    // and passed beside the built request.
                    if (nextRequest.getOperation() == Operation.FILEUPLOAD.ordinal()) {
                        data = ((UploadFileRequestType) requestType).fileData;
                    }
                    httpClient.requestAsync(httpRequest, data, new CallbackWithHttpResponse() {

                        @Override
                        public void onResponse(HttpResponse response) {
                            // On an error the request is not deleted, so as the first queued
                            // request it is sent again on the next pass.
                            if (response.isError()) {
                                logger.warning("Error response, will try later " + response);
                            } else {
                                // Runs before the delete. For a CREATE it writes the returned
                                // objectId into the local row, and an upload queues its follow-up
                                // update here.
                                capturedType.handleResponse(ParseRequestProcessor.this, response);
                                requestDao.delete(nextRequest);
                            }

                            // Re-arms processing. After a success it also wakes the wait below, so the
                            // next request is taken without the 8 s delay; after an error the 8 s wait
                            // spaces out the retry.
                            synchronized (ParseRequestProcessor.this) {
                                readyToProcess = true;
                                semaphore.release();
                                if (!response.isError()) {
                                    ParseRequestProcessor.this.notify();
                                }
                            }
                        }
                    });

                    // Leaves the inner loop with the permit still held; the callback releases it.
                    break;
	    		}
			}

			synchronized (this) {
                try {
                    // wait releases the monitor while waiting. A notify from the response callback
                    // or from UploadFileRequestType ends it early; otherwise the loop polls again
                    // after 8000 ms.
                    wait(8000);
                    logger.finest("Wait...");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
			}
	        }
        }
    }

}
