/*
 * Keeps saved places in one SQLite table, where the type column tells the rows apart: the
 * recent-location queries select types 1 and 2, home is read as type 3 and frequent as type 4.
 * Home and frequent are written as upserts that update the row of their type and insert only when
 * none exists, so each stays a single row. addRecentLocation appends a booking's pickup and
 * destination when their address text is not stored yet, then trims the recent entries. The read
 * methods rebuild BookingLocation objects and put latitude and longitude back into the same geo
 * array order used on write.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.BookingLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite database contains RecentLocation
 */
public class RecentLocationDB extends SQLiteOpenHelper {

    /**
     * The constructor sets this field and is public, so calling new RecentLocationDB(...) directly
     * also replaces the instance that getInstance hands out.
     */
    private static RecentLocationDB instance = null;

    private static final String DATABASE_NAME = "recentlocation.db";
    private static final int DATABASE_VERSION = 1;
    private static final String RECENT_LOCATION_TABLE_NAME = "recentlocation";

    private final String ADDRESS = "address";
    private final String ZIP_CODE = "zipCode";
    private final String LOCATION_LAT = "lat";
    private final String LOCATION_LNG = "lng";
    private final String CITY = "city";
    private final String ID = "id";
    private final String TYPE = "type";

    /**
     * id is AUTOINCREMENT, so rows get rising ids in insertion order. Latitude and longitude are
     * stored in separate columns, not as the geo array.
     */
    private String CREATE_TABLE = "create table " + RECENT_LOCATION_TABLE_NAME +
            "(" + ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ADDRESS + " TEXT,"
                + ZIP_CODE + " TEXT, "
                + LOCATION_LAT + " DOUBLE, "
                + LOCATION_LNG + " DOUBLE, "
                + CITY + " TEXT, "
                + TYPE + " INTEGER"+")";

    public RecentLocationDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        instance = this;
    }

    public static synchronized RecentLocationDB getInstance(Context context) {
        return (instance == null) ? (new RecentLocationDB(context)) : instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + RECENT_LOCATION_TABLE_NAME);
        onCreate(db);
    }

    /**
     * When the handle reports closed, reopens the file at the helper's database path, so the
     * caller gets an open database either way.
     */
    private synchronized SQLiteDatabase getWritableSQLDatabase(){
        SQLiteDatabase db = this.getWritableDatabase();
        if(!db.isOpen()) {
            db = SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        return db;
    }

    /**
     * Follows the same steps as getWritableSQLDatabase, including the call to getWritableDatabase.
     */
    private synchronized SQLiteDatabase getReadableSQLDatabase(){
        SQLiteDatabase db = this.getWritableDatabase();
        if(!db.isOpen()) {
            db = SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        return db;
    }

    /**
     * Each argument is skipped when it is null or its address is empty, so either place can be
     * saved alone. The where clauses use the literal types 3 and 4, which getHome and getFrequent
     * read back.
     */
    public void addHomeAndFrequentLocation(BookingLocation home,BookingLocation frequent) {
        SQLiteDatabase db = this.getWritableDatabase();
        if(home != null && !TextUtils.isEmpty(home.getAddress())) {
            ContentValues values = new ContentValues();
            values.put(ZIP_CODE, home.getZipCode());
            values.put(ADDRESS, home.getAddress());
            // Index 1 of geo is stored as latitude and index 0 as longitude. For example, geo
            // {106.7, 10.8} becomes lat 10.8 and lng 106.7, and getHome rebuilds {106.7, 10.8}.
            values.put(LOCATION_LAT, home.getGeo()[1]);
            values.put(LOCATION_LNG, home.getGeo()[0]);
            values.put(CITY, home.getCity());
            values.put(TYPE, BookingLocation.TYPE_HOME);
            // Updates every existing type-3 row. The insert runs only when no row changed, which
            // keeps home as a single row.
            int result = db.update(RECENT_LOCATION_TABLE_NAME, values, "type = 3", null);
            if(result == 0) {
                db.insert(RECENT_LOCATION_TABLE_NAME, null, values);
            }
        }
        if(frequent != null && !TextUtils.isEmpty(frequent.getAddress())) {
            ContentValues values = new ContentValues();
            values.put(ZIP_CODE, frequent.getZipCode());
            values.put(ADDRESS, frequent.getAddress());
            values.put(LOCATION_LAT, frequent.getGeo()[1]);
            values.put(LOCATION_LNG, frequent.getGeo()[0]);
            values.put(CITY, frequent.getCity());
            values.put(TYPE, BookingLocation.TYPE_FREQUENT);
            int result = db.update(RECENT_LOCATION_TABLE_NAME, values, "type = 4", null);
            if(result == 0) {
                db.insert(RECENT_LOCATION_TABLE_NAME, null, values);
            }
        }
    }

    /**
     * Unlike addHomeAndFrequentLocation, this method has no null or empty check, so home must be
     * non-null and its geo array must hold at least two values.
     */
    public void addHome(BookingLocation home) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ZIP_CODE, home.getZipCode());
        values.put(ADDRESS, home.getAddress());
        values.put(LOCATION_LAT, home.getGeo()[1]);
        values.put(LOCATION_LNG, home.getGeo()[0]);
        values.put(CITY, home.getCity());
        values.put(TYPE, BookingLocation.TYPE_HOME);
        int result = db.update(RECENT_LOCATION_TABLE_NAME, values, "type = 3", null);
        if(result == 0) {
            db.insert(RECENT_LOCATION_TABLE_NAME, null, values);
        }
    }

    /**
     * Same upsert as addHome, but for the type-4 row; frequent must not be null.
     */
    public void addFrequent(BookingLocation frequent) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ZIP_CODE, frequent.getZipCode());
        values.put(ADDRESS, frequent.getAddress());
        values.put(LOCATION_LAT, frequent.getGeo()[1]);
        values.put(LOCATION_LNG, frequent.getGeo()[0]);
        values.put(CITY, frequent.getCity());
        values.put(TYPE, BookingLocation.TYPE_FREQUENT);
        int result = db.update(RECENT_LOCATION_TABLE_NAME, values, "type = 4", null);
        if(result == 0) {
            db.insert(RECENT_LOCATION_TABLE_NAME, null, values);
        }
    }

    /**
     * Records the booking's pickup and, when present, its destination as recent locations. An
     * address is skipped if a row of any type already has exactly the same address text, so a
     * pickup equal to the saved home address is not added.
     */
    public void addRecentLocation(Book booking) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Lists the ids of the recent rows only. Its count decides whether one old entry is
        // removed after an insert.
        String query = "select id from " + RECENT_LOCATION_TABLE_NAME +" WHERE type = 1 OR type = 2";
        Cursor cursor = db.rawQuery(query, null);
        // The match uses the address text alone, not the type or the coordinates.
        Cursor c = db.rawQuery(
                "SELECT id FROM " + RECENT_LOCATION_TABLE_NAME + " WHERE address= ?",
                new String[]{String.valueOf(booking.getPickup().getAddress())});
        if (!c.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put(ZIP_CODE, booking.getPickup().getZipCode());
            values.put(ADDRESS, booking.getPickup().getAddress());
            values.put(LOCATION_LAT, booking.getPickup().getGeo()[1]);
            values.put(LOCATION_LNG, booking.getPickup().getGeo()[0]);
            values.put(CITY, booking.getPickup().getCity());
            values.put(TYPE, BookingLocation.TYPE_FROM);
            db.insert(RECENT_LOCATION_TABLE_NAME, null, values);
            // When the recent rows counted by cursor exceed 5, the row at the cursor's first
            // position is deleted, one row per insert. With no ORDER BY, that is whichever recent
            // row the query returns first.
            if(cursor.getCount() > 5) {
                cursor.moveToFirst();
                {
                    db.delete(RECENT_LOCATION_TABLE_NAME, ID
                            + "='" + cursor.getInt(0) + "'", null);
                }
            }
        }
        // A booking without a destination stops after the pickup step. Otherwise c is closed
        // before being reused for the destination lookup.
        if(booking.getDestination() != null) {
            c.close();
            c = db.rawQuery(
                    "SELECT id FROM " + RECENT_LOCATION_TABLE_NAME + " WHERE address= ?",
                    new String[]{String.valueOf(booking.getDestination().getAddress())});
            if (!c.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put(ZIP_CODE, booking.getDestination().getZipCode());
                values.put(ADDRESS, booking.getDestination().getAddress());
                values.put(LOCATION_LAT, booking.getDestination().getGeo()[1]);
                values.put(LOCATION_LNG, booking.getDestination().getGeo()[0]);
                values.put(CITY, booking.getDestination().getCity());
                values.put(TYPE, BookingLocation.TYPE_TO);
                db.insert(RECENT_LOCATION_TABLE_NAME, null, values);
                // This step uses the same cursor as the pickup step but deletes its second entry,
                // because the pickup step may already have removed the first entry's id. A count
                // above 4 guarantees that a second row exists.
                if(cursor.getCount() > 4) {
                    cursor.moveToFirst();
                    cursor.moveToNext();
                    db.delete(RECENT_LOCATION_TABLE_NAME, ID
                            + "='" + cursor.getInt(0) + "'", null);
                }
            }
        }
        c.close();
        cursor.close();
    }

    /**
     * Returns the home place, or null when no type-3 row exists. If several such rows exist, the
     * first one returned is used, and the type field is not set on the result.
     */
    public BookingLocation getHome() {
        BookingLocation model = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select " + " * " + " from " + RECENT_LOCATION_TABLE_NAME +" WHERE type = 3";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        if (cursor.moveToFirst()) {
            model = new BookingLocation();
            model.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
            model.setCity(cursor.getString(cursor.getColumnIndex(CITY)));
            model.setZipCode(cursor.getString(cursor.getColumnIndex(ZIP_CODE)));
            model.setGeo(new double[]{
                    cursor.getDouble(cursor.getColumnIndex(LOCATION_LNG)),
                    cursor.getDouble(cursor.getColumnIndex(LOCATION_LAT))
            });
        }
        cursor.close();
        return model;
    }

    /**
     * Same as getHome, but reads the type-4 row.
     */
    public BookingLocation getFrequent() {
        BookingLocation model = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select " + " * " + " from " + RECENT_LOCATION_TABLE_NAME + " WHERE type = 4";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        if (cursor.moveToFirst()) {
            model = new BookingLocation();
            model.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
            model.setCity(cursor.getString(cursor.getColumnIndex(CITY)));
            model.setZipCode(cursor.getString(cursor.getColumnIndex(ZIP_CODE)));
            model.setGeo(new double[]{
                    cursor.getDouble(cursor.getColumnIndex(LOCATION_LNG)),
                    cursor.getDouble(cursor.getColumnIndex(LOCATION_LAT))
            });
        }
        cursor.close();
        return model;
    }

    /**
     * Walks the cursor from last to first, so rows come back in reverse of query order; for
     * example, recent rows A, B, C give the list C, B, A. Returns null, not an empty list, when
     * there are no recent rows, and does not copy the type.
     */
    public List<BookingLocation> getRecentLocation(){
        BookingLocation model;
        List<BookingLocation> details = null;

        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select " + " * " + " from " + RECENT_LOCATION_TABLE_NAME + " WHERE type = 1 OR type = 2";

        Cursor cursor = db.rawQuery(query, null);

        cursor.moveToFirst();
        if (cursor.moveToLast()) {
            details = new ArrayList<BookingLocation>();

            // isBeforeFirst turns true once moveToPrevious steps past the first row, which ends
            // the loop.
            while (!cursor.isBeforeFirst()) {

                model = new BookingLocation();
                model.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
                model.setZipCode(cursor.getString(cursor.getColumnIndex(ZIP_CODE)));
                model.setCity(cursor.getString(cursor.getColumnIndex(CITY)));
                model.setGeo(new double[]{
                        cursor.getDouble(cursor.getColumnIndex(LOCATION_LNG)),
                        cursor.getDouble(cursor.getColumnIndex(LOCATION_LAT))
                });
                details.add(model);

                cursor.moveToPrevious();
            }
        }
        cursor.close();
        return details;
    }

    /**
     * Uses the same reverse walk as getRecentLocation but also includes the home row and sets
     * type, so callers can tell home apart. The frequent row (type 4) is left out, and the method
     * returns null when no row matches.
     */
    public List<BookingLocation> getRecentLocationAndHome(){
        BookingLocation model;
        List<BookingLocation> details = null;

        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select " + " * " + " from " + RECENT_LOCATION_TABLE_NAME + " WHERE type = 3 OR type = 1 OR type = 2";

        Cursor cursor = db.rawQuery(query, null);

        cursor.moveToFirst();
        if (cursor.moveToLast()) {
            details = new ArrayList<BookingLocation>();

            while (!cursor.isBeforeFirst()) {

                model = new BookingLocation();
                model.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
                model.setCity(cursor.getString(cursor.getColumnIndex(CITY)));
                model.setZipCode(cursor.getString(cursor.getColumnIndex(ZIP_CODE)));
                model.setGeo(new double[]{
                        cursor.getDouble(cursor.getColumnIndex(LOCATION_LNG)),
                        cursor.getDouble(cursor.getColumnIndex(LOCATION_LAT))
                });
                model.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
                details.add(model);

                cursor.moveToPrevious();
            }
        }
        cursor.close();
        return details;
    }

    /**
     * Returns true only when at least one home row was deleted.
     */
    public boolean deleteHome(){
        return (getWritableDatabase().delete(RECENT_LOCATION_TABLE_NAME, "type=3", null) > 0);
    }

    public boolean deleteFrequent(){
        return (getWritableDatabase().delete(RECENT_LOCATION_TABLE_NAME, "type=4", null) > 0);
    }

    /**
     * The "1" clause removes every row of every type, home and frequent included.
     */
    public void clear() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(RECENT_LOCATION_TABLE_NAME, "1", null);
    }
}
