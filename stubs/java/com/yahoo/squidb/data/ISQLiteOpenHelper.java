// Stands in for SquiDB's com.yahoo.squidb.data.ISQLiteOpenHelper (SquiDB is not served): opens the database file.
package com.yahoo.squidb.data;

public interface ISQLiteOpenHelper {
    ISQLiteDatabase openForWriting();
}
