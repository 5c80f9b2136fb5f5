/*
 * Caches one or more fare records in the local SQLite file fare_normal.db, with one row per fare
 * and each row tagged with the fleet id given when it was stored. Callers share one helper from
 * getInstance, write rows with addFareNormal, read one back with getFareNormal and wipe the table
 * with clear. Inserts never replace existing rows, so storing a fresh list without calling clear
 * first leaves the old rows in place beside the new ones.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivitra.taxi.client.core.model.fleet.FareNormal;

import java.util.List;

public class FareNormalDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "fare_normal.db";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing installs, which
     * discards every cached fare.
     */
    private static final int DATABASE_VERSION = 2;
    private static String TABLE_FARE_NORMAL = "fare_normal";
    private static FareNormalDB instance = null;

    /**
     * These column names are instance fields, and CREATE_TABLE_INFO reads them while it is being
     * initialised, so they must stay declared above it; otherwise they would still be null then
     * and the SQL would contain the text "null".
     */
    private String _ID = "_id";
    private String MIN_PRE_BOOK = "minPreBook";
    private String FEE_AFTER_FIRST_DISTANCE = "feeAfterFirstDistance";
    private String STARTING_ASAP = "startingASAP";
    private String NAME = "name";
    private String FEE_TIME_OVER = "feeTimeOver";
    private String STARTING_PRE_BOOK = "startingPreBook";
    private String TIME_OVER = "timeOver";
    private String FEE_WAITING = "feeWaiting";
    private String FEE_FIRST_DISTANCE = "feeFirstDistance";
    private String MIN_ASAP = "minASAP";
    private String FLEET_ID = "fleetId";

    private String CREATE_TABLE_INFO = "CREATE TABLE " + TABLE_FARE_NORMAL + "("
            + _ID + " TEXT,"
            + MIN_PRE_BOOK + " INTEGER,"
            + FEE_AFTER_FIRST_DISTANCE + " FLOAT,"
            + STARTING_ASAP + " INTEGER,"
            + NAME + " TEXT,"
            + FEE_TIME_OVER + " FLOAT,"
            + STARTING_PRE_BOOK + " INTEGER,"
            + TIME_OVER + " INTEGER,"
            + FEE_WAITING + " FLOAT,"
            + FEE_FIRST_DISTANCE + " FLOAT,"
            + MIN_ASAP + " INTEGER,"
            + FLEET_ID + " TEXT" + ")";

    /**
     * Storing this in instance here is what lets getInstance return the same object on later
     * calls, since getInstance itself never assigns it.
     */
    private FareNormalDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        instance = this;
    }

    /**
     * Being synchronized stops two threads from both seeing null and building two helpers over the
     * same file; the Context is only used on the first call.
     */
    public static synchronized FareNormalDB getInstance(Context context) {
        return (instance == null) ? new FareNormalDB(context) : instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE_INFO);
    }

    /**
     * No migration is done: any version bump drops the table and recreates it empty, so the fares
     * must be stored again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FARE_NORMAL);
        onCreate(db);
    }

    /**
     * Returns null when the table is empty; otherwise only the first row the query yields, with no
     * filter on fleet id, and the fleetId column is not copied into the result.
     */
    public FareNormal getFareNormal() {
        FareNormal fareNormal = null;
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_FARE_NORMAL;

        if (!database.isOpen()) {
            database.openOrCreateDatabase(database.getPath(), null);
        }

        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            fareNormal = new FareNormal();
            // Columns are looked up by name, so their order in CREATE_TABLE_INFO can change
            // without breaking this mapping.
            fareNormal.set_id(cursor.getString(cursor.getColumnIndex(_ID)));
            fareNormal.setFeeAfterFirstDistance(cursor.getFloat(cursor.getColumnIndex(FEE_AFTER_FIRST_DISTANCE)));
            fareNormal.setMinPreBook(cursor.getInt(cursor.getColumnIndex(MIN_PRE_BOOK)));
            fareNormal.setName(cursor.getString(cursor.getColumnIndex(NAME)));
            fareNormal.setStartingASAP(cursor.getInt(cursor.getColumnIndex(STARTING_ASAP)));
            fareNormal.setFeeTimeOver(cursor.getFloat(cursor.getColumnIndex(FEE_TIME_OVER)));
            fareNormal.setStartingPreBook(cursor.getInt(cursor.getColumnIndex(STARTING_PRE_BOOK)));
            fareNormal.setTimeOver(cursor.getInt(cursor.getColumnIndex(TIME_OVER)));
            fareNormal.setFeeWaiting(cursor.getFloat(cursor.getColumnIndex(FEE_WAITING)));
            fareNormal.setFeeFirstDistance(cursor.getFloat(cursor.getColumnIndex(FEE_FIRST_DISTANCE)));
            fareNormal.setMinASAP(cursor.getInt(cursor.getColumnIndex(MIN_ASAP)));
        }
        // The cursor is closed on both paths, including the empty-table path.
        cursor.close();
        return fareNormal;
    }

    /**
     * Each element is inserted as a new row in its own call, so passing the same list twice leaves
     * two copies of every fare; an empty list writes nothing, and insert failures, returned as -1,
     * are not checked.
     */
    public void addFareNormal(List<FareNormal> fareNormalList, String fleetId) {
        SQLiteDatabase database = getWritableDatabase();
        for(FareNormal fareNormal: fareNormalList) {
            ContentValues cv = new ContentValues();
            cv.put(_ID, fareNormal.get_id());
            cv.put(FEE_AFTER_FIRST_DISTANCE, fareNormal.getFeeAfterFirstDistance());
            cv.put(MIN_PRE_BOOK, fareNormal.getMinPreBook());
            cv.put(NAME, fareNormal.getName());
            cv.put(STARTING_ASAP, fareNormal.getStartingASAP());
            cv.put(FEE_TIME_OVER, fareNormal.getFeeTimeOver());
            cv.put(STARTING_PRE_BOOK, fareNormal.getStartingPreBook());
            cv.put(TIME_OVER, fareNormal.getTimeOver());
            cv.put(FEE_WAITING, fareNormal.getFeeWaiting());
            cv.put(FEE_FIRST_DISTANCE, fareNormal.getFeeFirstDistance());
            cv.put(MIN_ASAP, fareNormal.getMinASAP());
            cv.put(FLEET_ID, fleetId);
            database.insert(TABLE_FARE_NORMAL, null, cv);
        }
    }

    public void clear(){
        SQLiteDatabase database = getWritableDatabase();
        // The where clause "1" matches every row, so this empties the table but keeps its schema.
        database.delete(TABLE_FARE_NORMAL, "1", null);
    }

}
