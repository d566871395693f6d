/*
 * Handles plain create, update and delete requests. One constructor wraps a queued DbRequest; the
 * other builds a new DbRequest from a ParseObject and stores the serialized HTTP request as JSON.
 * buildHttpRequest rebuilds the HttpRequest from that JSON and turns a create into a PUT when the
 * local row already has an objectId. handleResponse writes the objectId returned for a create back
 * into the local row.
 */
package com.eldalix.ttm.backend.core.network.requestProcessor.requestTypes;

import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.core.db.AppDatabase;
import com.eldalix.ttm.backend.core.network.http.HttpRequest;
import com.eldalix.ttm.backend.core.network.http.HttpResponse;
import com.eldalix.ttm.backend.core.network.parseapi.ParseApiRequest;
import com.eldalix.ttm.backend.core.network.parseapi.ParseObject;
import com.eldalix.ttm.backend.core.network.requestProcessor.ParseRequestProcessor;
import com.eldalix.ttm.backend.database.model.DbRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseRequestType extends AbstractRequestType {
    public AppDatabase database = TTMonitorApp.getInstance().database;
    public JSONObject body;

    public ParseRequestType(DbRequest request) {
        super(request);
    }

    /**
     * UPDATE and CREATE store the object's own request. DELETE stores a DELETE request; for
     * example, className "Task" with objectId "x9" gives "/classes/Task/x9".
     */
    public ParseRequestType(ParseObject object, ParseRequestProcessor.Operation op) {
        if (op == ParseRequestProcessor.Operation.UPDATE
                || op == ParseRequestProcessor.Operation.CREATE ) {
            JSONObject data = object.toRequest().getRequest().toJSON();
            body = data;
        } else if (op == ParseRequestProcessor.Operation.DELETE) {
            String url = new StringBuilder("/classes/").append(object.className).append("/").append(object.getObjectId()).toString();
            ParseApiRequest r = new ParseApiRequest(url, "DELETE");
            JSONObject data = r.getRequest().toJSON();
            body = data;
        }

        dbRequest.set(DbRequest.jsonData, body.toString());
        // Here the ParseObject's pendingId carries the local table name and lastSyncTime carries
        // the row id, as UploadFileRequestType sets them before calling.
        dbRequest.set(DbRequest.tableName, object.pendingId);
        dbRequest.set(DbRequest.operation, op.ordinal());
        dbRequest.set(DbRequest.dbId, object.lastSyncTime);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public HttpRequest buildHttpRequest() {
        try {
            HttpRequest httpRequest = new HttpRequest(new JSONObject(dbRequest.getJsonData()));

            // a create whose row already has an objectId is sent as an update
            if (dbRequest.getOperation() == ParseRequestProcessor.Operation.CREATE.ordinal()) {
                // Needs both the table and the row id. For example, a row whose objectId is "x9"
                // turns the request into a PUT with "/x9" added to the url; with no objectId the
                // POST goes unchanged.
                if (dbRequest.getTableName() != null && dbRequest.getDbId() != null) {
                    String sql = "select objectId from " + dbRequest.getTableName()
                            + " where rowid = ?";
                    String objectId;
                    objectId = database.simpleQueryForString(sql, new Object[]{dbRequest.getDbId()});
                    if (objectId != null) {
                        httpRequest.method = "PUT";
                        httpRequest.url += "/" + objectId;
                    }
                }
            }
            return httpRequest;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned when the stored JSON can't be parsed.
        return null;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void handleResponse(ParseRequestProcessor requestProcessor, HttpResponse response) {
        // Only a CREATE tied to a local row stores an id. Other operations, or a response without
        // "objectId", leave the database unchanged.
        if (dbRequest.getDbId() != null && dbRequest.getOperation() == ParseRequestProcessor.Operation.CREATE.ordinal()) {

            JSONObject json = response.getJSONResponse();
            String objectId = json.opt("objectId") != null ? (String) json.opt("objectId") : null;
            if (objectId != null) {
                String sql = new StringBuilder("update ").append(dbRequest.getTableName()).append(" set objectId = ? where rowid = ?").toString();
                Object[] values = new Object[]{objectId, String.valueOf(dbRequest.getDbId())};
                // Later requests for the same row then find the objectId, so a repeated CREATE is
                // sent as a PUT.
                database.execSqlOrThrow(sql, values);

            }
        }
    }


}
