package com.eldalix.ttm.backend.app.dao;

import com.eldalix.ttm.backend.database.model.DbUserSubscription;
import com.yahoo.squidb.sql.Query;

import java.util.ArrayList;

/**
 * The user's subscription: one row is kept.
 */
public class UserSubscriptionDao extends AbstractDao {

    /**
     * The stored subscription, or null when there is none.
     */
    public DbUserSubscription findCurrent() {
        ArrayList<DbUserSubscription> subscriptions = database.queryModels(DbUserSubscription.class,
                Query.select(DbUserSubscription.properties).limit(1));
        return subscriptions.isEmpty() ? null : subscriptions.get(0);
    }
}
