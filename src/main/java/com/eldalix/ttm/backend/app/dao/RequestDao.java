package com.eldalix.ttm.backend.app.dao;

import com.eldalix.ttm.backend.database.model.DbRequest;
import com.yahoo.squidb.sql.Criterion;
import com.yahoo.squidb.sql.Order;
import com.yahoo.squidb.sql.Query;

import java.util.ArrayList;

/**
 * The queue of Parse requests waiting to be sent, oldest first.
 */
public class RequestDao extends AbstractDao {

    /**
     * The oldest queued request the criterion matches (any request when it is null), or null.
     */
    public DbRequest findFirst(Criterion criterion) {
        Query query = Query.select(DbRequest.properties).orderBy(Order.asc(DbRequest.rowId)).limit(1);
        if (criterion != null) {
            query.where(criterion);
        }
        ArrayList<DbRequest> requests = database.queryModels(DbRequest.class, query);
        return requests.isEmpty() ? null : requests.get(0);
    }

    public boolean delete(DbRequest request) {
        return database.delete(DbRequest.class, request.getRowId());
    }
}
