/*
 * Uploads a stored file and then queues an update that attaches the uploaded file to its source
 * object. The constructor takes the bytes from the request's fileContent column and the file name,
 * field name and source class from its JSON; ParseRequestProcessor sends fileData as the request
 * body. handleResponse builds a ParseFile from the upload response, sets it on the named field of
 * a ParseObject for the same local row, persists a new UPDATE request and wakes the processor.
 */
package com.eldalix.ttm.backend.core.network.requestProcessor.requestTypes;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.app.dao.GenericDao;
import com.eldalix.ttm.backend.core.network.http.HttpRequest;
import com.eldalix.ttm.backend.core.network.http.HttpResponse;
import com.eldalix.ttm.backend.core.network.parseapi.ParseObject;
import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParseFile;
import com.eldalix.ttm.backend.core.network.requestProcessor.ParseRequestProcessor;
import com.eldalix.ttm.backend.database.model.DbRequest;
import com.yahoo.squidb.sql.Property;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileRequestType extends AbstractRequestType {

	public String sourceClass;
    public String fileName;
	public String fieldName;
	public byte[] fileData;
	public GenericDao genericDao = new GenericDao();

	public UploadFileRequestType(DbRequest dbRequest) {
		super(dbRequest);
		fileData = dbRequest.get(DbRequest.fileContent);
        try {
            JSONObject operation = new JSONObject(dbRequest.getJsonData());
            fileName = operation.optString("fileName");
			fieldName = operation.optString("field");
			sourceClass = operation.optString("sourceClass");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public HttpRequest buildHttpRequest() {
		ParseFile parseFile = new ParseFile(fileName, fileData);
		return parseFile.buildUploadRequest();
	}

	@Override
	public void handleResponse(ParseRequestProcessor requestProcessor, HttpResponse response) {
		// Runs only after a non-error response; the processor deletes this upload request once the
		// method returns.
		String sourceObjectId = genericDao.getObjectIdByRowId(dbRequest.getTableName(), dbRequest.getDbId());
		ParseObject parseObject = new ParseObject(sourceClass, sourceObjectId);
		// Passes the row id and table name through these fields into ParseRequestType, which
		// stores them as dbId and tableName.
		parseObject.lastSyncTime = dbRequest.getDbId();
		parseObject.pendingId = dbRequest.getTableName();
		ParseFile parseFile = new ParseFile(response.getJSONResponse());
		parseObject.put(fieldName, parseFile);
		ParseRequestType requestType = new ParseRequestType(parseObject, ParseRequestProcessor.Operation.UPDATE);
		DbRequest newDbRequest = requestType.dbRequest;
		newDbRequest.set((Property) DbRequest.queue, null);
		// A row id of 0 means the DbRequest has never been saved, so persist adds a new queue
		// entry instead of overwriting one.
		Preconditions.checkState(newDbRequest.getRowId() == 0L, "Should be new request, not update of existing one");
		requestProcessor.requestDao.database.persist(newDbRequest);
		synchronized (requestProcessor) {
			// Runs on the response callback. The processor's loop can't move on until this block
			// gives up the monitor, and by then readyToProcess is true, so the follow-up update
			// goes out without the 8 s wait.
			requestProcessor.notify();
			requestProcessor.readyToProcess = true;
			ParseRequestProcessor.logger.fine("Awaking request...");
		}
	}
}
