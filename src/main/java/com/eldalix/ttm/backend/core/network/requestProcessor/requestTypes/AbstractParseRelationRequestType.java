/*
 * Base for relation requests. The constructor reads the source class, target class, target table
 * and a list of target row ids from the request's stored JSON. loadTargetObjects turns those row
 * ids into ParseObject references by reading objectId from the target table. createSourceObject
 * builds the source ParseObject from the request's own table and row id. Subclasses put both into
 * one update request.
 */
package com.eldalix.ttm.backend.core.network.requestProcessor.requestTypes;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.dao.GenericDao;
import com.eldalix.ttm.backend.core.db.AppDatabase;
import com.eldalix.ttm.backend.core.network.parseapi.ParseObject;
import com.eldalix.ttm.backend.core.utils.JSONHelper;
import com.eldalix.ttm.backend.database.model.DbRequest;
import com.yahoo.squidb.data.ICursor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractParseRelationRequestType extends AbstractRequestType {

    public GenericDao genericDao = new GenericDao();
    public String sourceClass;
    public String targetClass;
    public String targetTable;
    @SuppressWarnings("CollectionDeclaredAsConcreteClass")
    public ArrayList<Long> targetObjectIds;

	public AppDatabase database;

	/**
	 * org.json's optString gives "" for a missing key. If the JSON fails to parse, the exception
	 * is printed and the fields keep their defaults.
	 */
	public AbstractParseRelationRequestType(DbRequest dbRequest) {
        super(dbRequest);

	    database = TTMonitorApp.getInstance().database;
        try {
            JSONObject operation = new JSONObject(dbRequest.getJsonData());
            sourceClass = operation.optString("sourceClass");
            targetClass = operation.optString("targetClass");
            targetTable = operation.optString("targetTable");
            operation.optString("transitionTable");
            // Reads the JSON array stored under "targetObjectsIds" and casts the result of
            // JSONHelper.asList to ArrayList.
            targetObjectIds = (ArrayList) JSONHelper.asList((JSONArray)operation.opt("targetObjectsIds"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("CollectionDeclaredAsConcreteClass")
    public Set<ParseObject> loadTargetObjects() {
        HashSet<ParseObject> targetObjects = new HashSet<>();
        // An empty id list returns an empty set without querying.
        if (!targetObjectIds.isEmpty()) {
            StringBuilder builder = new StringBuilder("select ").append(targetTable)
                    .append(".objectId from ").append(targetTable).append(" where rowId in ");
            Preconditions.checkArgument(!targetObjectIds.isEmpty(), "Size has to be 1 or bigger");
            // For example, targetTable "task" with ids [3, 7] gives "select task.objectId from
            // task where rowId in (3,7)". Ids with no matching row yield nothing.
            String sql = builder.append("(" + Joiner.on(",").join(targetObjectIds) + ")")
                    .toString();
            ICursor query = database.rawQuery(sql, null);
            while (query.moveToNext()) {
                // Each row's objectId becomes a reference of targetClass; the set discards
                // duplicates under ParseObject's equality.
                targetObjects.add(new ParseObject(targetClass, query.getString(0)));
            }
            query.close();
        }
        return targetObjects;
    }

    public ParseObject createSourceObject() {
        ParseObject obj = new ParseObject(sourceClass);
        String tableName = dbRequest.getTableName();
        Long rowId = dbRequest.getDbId();
        // The source row is the one the queued request points to (tableName, dbId); its objectId
        // becomes the object's id.
        String sourceObjectId = genericDao.getObjectIdByRowId(tableName, rowId);
        obj.data.put("objectId", sourceObjectId);
        return obj;
    }
}
