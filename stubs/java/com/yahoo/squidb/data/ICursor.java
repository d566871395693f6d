// Stands in for SquiDB's com.yahoo.squidb.data.ICursor (SquiDB is not served): a cursor over query results.
package com.yahoo.squidb.data;

import android.database.Cursor;

public interface ICursor extends Cursor {
}
