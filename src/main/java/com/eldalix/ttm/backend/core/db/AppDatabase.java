package com.eldalix.ttm.backend.core.db;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.ISQLiteOpenHelper;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.SquidDatabase;
import com.yahoo.squidb.sql.Query;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class is necessary for custom ConcurrentModificationException filtering.
 */
public abstract class AppDatabase extends SquidDatabase {

    @Override
    protected ISQLiteOpenHelper createOpenHelper(String databaseName, OpenHelperDelegate delegate, int version) {
        return OpenHelperCreator.instance.createOpenHelper(databaseName, delegate, version);
    }

    /**
     * Builds one model per cursor row through the class's no-argument constructor; the cursor is
     * closed before the list is returned.
     */
    public <TYPE extends AbstractModel> ArrayList<TYPE> queryModels(@Nullable final Class<TYPE> modelClass, @Nonnull final Query query) {

        final SquidCursor cursor = query(modelClass, query);

        final ArrayList<TYPE> modelValues = new ArrayList<TYPE>();

        while (cursor.moveToNext()) {
            try {
                // If the class cannot be instantiated, every row fails here and is only printed,
                // so the result is empty.
                final TYPE modelValue = modelClass.newInstance();
                modelValue.readPropertiesFromCursor(cursor);

                modelValues.add(modelValue);
            } catch (ConcurrentModificationException e) {
                // Rows hit by a concurrent modification are skipped
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }

        cursor.close();

        return modelValues;
    }
}
