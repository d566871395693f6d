package com.eldalix.ttm.backend.app.dao;

import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.core.db.AppDatabase;

/**
 * Base of the data access objects: all of them work on the app's one database.
 */
public abstract class AbstractDao {

    public AppDatabase database = TTMonitorApp.getInstance().database;
}
