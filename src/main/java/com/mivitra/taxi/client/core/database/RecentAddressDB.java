/*
 * Stores a single current address and its geo text in a small SQLite database, reached through the
 * shared getInstance helper. addCurrentAddress works as an upsert over the whole table: it
 * overwrites every existing row and inserts only when the table was empty. Through this method the
 * table therefore holds at most one row.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite database contains RecentAddress
 */
public class RecentAddressDB extends SQLiteOpenHelper {


    /**
     * The constructor assigns this field, so every later getInstance call reuses the first helper
     * built.
     */
    private static RecentAddressDB instance = null;

    private static final String DATABASE_NAME = "recentAddress.db";
    private static final int DATABASE_VERSION = 1;

    private final String TABLE_NAME_ADDRESS = "address";
    private final String M_ADDRESS = "address";
    private final String M_GEO = "geo";

    final String CREATE_TABLE_ADDRESS =  "CREATE TABLE "+ TABLE_NAME_ADDRESS + "("
                                                        + M_ADDRESS +" TEXT,"
                                                        + M_GEO +" TEXT)";


    private RecentAddressDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        instance = this;
    }

    public static synchronized RecentAddressDB getInstance(Context context) {
        return (instance == null) ? (new RecentAddressDB(context)) : instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_ADDRESS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards the stored address instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ADDRESS);

        onCreate(db);
    }
    
    public void addCurrentAddress(String address, String geo){
        SQLiteDatabase db         = this.getWritableDatabase();

        String query    = "select * from " + TABLE_NAME_ADDRESS;
        Cursor cursor   = db.rawQuery(query, null);

        ContentValues values = new ContentValues();
        values.put(M_ADDRESS, address);
        values.put(M_GEO, geo);

        // With no where clause, every row takes the new address and geo. The result counts the
        // changed rows and is 0 only when the table is empty.
        int result = db.update(TABLE_NAME_ADDRESS, values, null, null);

        if(result == 0) {
            db.insert(TABLE_NAME_ADDRESS, null, values);
        }

        cursor.close();
    }


}
