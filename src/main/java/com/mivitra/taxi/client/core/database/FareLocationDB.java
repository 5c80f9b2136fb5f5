/*
 * Caches flat-fare records in their own SQLite file, one row per record, holding a fare, a
 * flat-fare id, routes, from and to zip codes, and the fleet id the record was saved under.
 * addFareLocation only appends rows and clear removes them all, so a caller that wants to replace
 * the stored set must call clear before adding. The reader returns just the first row and does not
 * filter by fleet id. Any schema version change drops and recreates the table.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivitra.taxi.client.core.model.fleet.FareLocation;

import java.util.List;

public class FareLocationDB extends SQLiteOpenHelper {
    // All Static variables
    private static final int DATABASE_VERSION = 2;
    /**
     * This is a separate file from DeviceDB's, so rebuilding it on upgrade never touches device
     * settings.
     */
    private static final String DATABASE_NAME = "fare_location.db";
    // this is table for store info
    private static String TABLE_FARE_LOCATION = "fare_location";
    /**
     * Assigned in the private constructor, so getInstance creates the helper once and then reuses
     * it, ignoring the context on later calls.
     */
    private static FareLocationDB instance = null;

    // column names
    private String FARE = "fare";
    private String FARE_FLAT_ID = "fareFlatId";
    private String ROUTES = "routes";
    private String FROM_ZIP_CODE = "fromZipCode";
    private String TO_ZIP_CODE = "toZipCode";
    private String FLEET_ID = "fleetId";

    private String CREATE_TABLE_INFO = "CREATE TABLE " + TABLE_FARE_LOCATION + "("
            + FARE + " TEXT,"
            + FARE_FLAT_ID + " TEXT,"
            + ROUTES + " TEXT,"
            + FROM_ZIP_CODE + " TEXT,"
            + TO_ZIP_CODE + " TEXT,"
            + FLEET_ID + " TEXT)";

    private FareLocationDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        instance = this;
    }
    public static synchronized FareLocationDB getInstance(Context ctxt) {
        if(instance == null){
            return new FareLocationDB(ctxt);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_INFO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade, from any old version, discards all cached rows; they have to be written
        // again through addFareLocation.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FARE_LOCATION);
        // Create tables again
        onCreate(db);
    }

    // Returns the first stored fare location, or null if there is none
    public FareLocation getFareLocation() {
        FareLocation fareLocation = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_FARE_LOCATION;
        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {

            fareLocation = new FareLocation();
            // The fare is written as a Double but read back as a float, so precision beyond a
            // float is lost here. The stored fleet id is not copied into the result.
            fareLocation.setFare(cursor.getFloat(cursor.getColumnIndex(FARE)));
            fareLocation.setRoutes(cursor.getString(cursor.getColumnIndex(ROUTES)));
            fareLocation.setFareFlatId(cursor.getString(cursor.getColumnIndex(FARE_FLAT_ID)));
            fareLocation.setFromZipCode(cursor.getString(cursor.getColumnIndex(FROM_ZIP_CODE)));
            fareLocation.setToZipCode(cursor.getString(cursor.getColumnIndex(TO_ZIP_CODE)));
        }
        cursor.close();
        return fareLocation;
    }

    // Stores each fare location together with the given fleet id
    public void addFareLocation(List<FareLocation> fareLocationList, String fleetId){

        SQLiteDatabase db = this.getWritableDatabase();
        // Each item becomes its own row with no duplicate check, so adding the same list twice
        // stores every entry twice. An empty list inserts nothing.
        for(FareLocation fareLocation : fareLocationList)
        {
            ContentValues values = new ContentValues();
            values.put(FARE, fareLocation.getFare());
            values.put(ROUTES, fareLocation.getRoutes());
            values.put(FARE_FLAT_ID, fareLocation.getFareFlatId());
            values.put(FROM_ZIP_CODE, fareLocation.getFromZipCode());
            values.put(TO_ZIP_CODE, fareLocation.getToZipCode());
            values.put(FLEET_ID, fleetId);
            db.insert(TABLE_FARE_LOCATION, null, values);
        }
    }

    public void clear(){
        SQLiteDatabase db = this.getWritableDatabase();
        // The where clause "1" matches every row, which empties the table while keeping its
        // schema.
        db.delete(TABLE_FARE_LOCATION, "1", null);
    }
}
