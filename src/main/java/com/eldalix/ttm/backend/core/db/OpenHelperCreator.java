/*
 * Holds one process-wide creator in a public static field, set through setInstance, whose
 * subclasses build SquidDB open helpers from a database name, delegate and schema version.
 */
package com.eldalix.ttm.backend.core.db;

import com.yahoo.squidb.data.ISQLiteOpenHelper;
import com.yahoo.squidb.data.SquidDatabase;

public abstract class OpenHelperCreator {

    public static OpenHelperCreator instance;

    public static void setInstance(OpenHelperCreator creator) {
        instance = creator;
    }

    public abstract ISQLiteOpenHelper createOpenHelper(String databaseName, SquidDatabase.OpenHelperDelegate delegate, int version);

}
