/*
 * Caches fleet-level surcharge, tip and cancellation-policy values in the SQLite file
 * fleet_fare.db, using a single flat table. The CancellationPolicy object is split into three
 * columns, cp_value, cp_time and cp_duration, when stored, and rebuilt from them when read. Apart
 * from the whole-record read and write, getTips and updateTips read and write only the tips
 * column; updateTips writes to every row, while getTips returns the value from whichever row comes
 * first.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivitra.taxi.client.core.model.fleet.CancellationPolicy;
import com.mivitra.taxi.client.core.model.fleet.FleetFare;

public class FleetFareDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "fleet_fare.db";
    /**
     * A version change triggers onUpgrade, which recreates the table empty and loses the cached
     * fare.
     */
    private static final int DATABASE_VERSION = 3;
    private static String TABLE_FLEET_FARE = "fleet_fare";
    private static FleetFareDB instance = null;

    /**
     * CREATE_TABLE_INFO concatenates these instance fields during construction, so they must
     * remain declared above it.
     */
    private String AIRPORT_SURCHARGE = "airportSurcharge";
    private String HEAVY_TRAFFIC_SURCHARGE = "heavyTrafficSurcharge";
    private String TIPS = "tips";
    private String RUSH_HOUR = "rushHour";
    private String RUSH_HOUR_SURCHARGE = "rushHourSurcharge";
    private String FLEET_ID = "fleetId";
    private String CP_VALUE = "cp_value";
    private String CP_TIME = "cp_time";
    private String CP_DURATION = "cp_duration";


    String CREATE_TABLE_INFO = "CREATE TABLE " + TABLE_FLEET_FARE + "("
            + AIRPORT_SURCHARGE + " INTEGER,"
            + HEAVY_TRAFFIC_SURCHARGE + " INTEGER,"
            + TIPS + " INTEGER,"
            + RUSH_HOUR + " INTEGER,"
            + RUSH_HOUR_SURCHARGE + " INTEGER,"
            + CP_VALUE + " INTEGER,"
            + CP_TIME + " INTEGER,"
            + CP_DURATION + " INTEGER,"
            + FLEET_ID + " TEXT" + ")";


    /**
     * Assigning instance here is the only place the shared reference is set.
     */
    private FleetFareDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        instance = this;
    }

    /**
     * Synchronized so concurrent first calls cannot create two helpers over one database file.
     */
    public static synchronized FleetFareDB getInstance(Context context) {
        return (instance == null) ? new FleetFareDB(context) : instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE_INFO);
    }

    /**
     * Any schema version bump wipes the table instead of migrating it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FLEET_FARE);
        onCreate(db);
    }

    /**
     * Returns null if no row exists; with several rows, only the first one the query yields is
     * read, whatever its fleetId.
     */
    public FleetFare getFleetFare() {
        FleetFare fleetFare = null;
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_FLEET_FARE;

        if (!database.isOpen()) {
            database.openOrCreateDatabase(database.getPath(), null);
        }

        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            fleetFare = new FleetFare();
            fleetFare.setRushHour(cursor.getInt(cursor.getColumnIndex(RUSH_HOUR)));
            fleetFare.setAirportSurcharge(cursor.getInt(cursor.getColumnIndex(AIRPORT_SURCHARGE)));
            fleetFare.setTips(cursor.getInt(cursor.getColumnIndex(TIPS)));
            fleetFare.setHeavyTrafficSurcharge(cursor.getInt(cursor.getColumnIndex(HEAVY_TRAFFIC_SURCHARGE)));
            fleetFare.setRushHourSurcharge(cursor.getInt(cursor.getColumnIndex(RUSH_HOUR_SURCHARGE)));
            // The three columns are passed in value, time, duration order, matching the order
            // addFleetFare used when it split the policy.
            fleetFare.setCancellationPolicy(new CancellationPolicy(
                    cursor.getInt(cursor.getColumnIndex(CP_VALUE)),
                    cursor.getInt(cursor.getColumnIndex(CP_TIME)),
                    cursor.getInt(cursor.getColumnIndex(CP_DURATION))
            ));
        }
        cursor.close();
        return fleetFare;
    }

    /**
     * The fare must carry a non-null cancellation policy, because its getters are called without a
     * check; each call appends a row rather than replacing one.
     */
    public void addFleetFare(FleetFare fleetFare, String fleetId) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(RUSH_HOUR, fleetFare.getRushHour());
        cv.put(AIRPORT_SURCHARGE, fleetFare.getAirportSurcharge());
        cv.put(TIPS, fleetFare.getTips());
        cv.put(HEAVY_TRAFFIC_SURCHARGE, fleetFare.getHeavyTrafficSurcharge());
        cv.put(RUSH_HOUR_SURCHARGE, fleetFare.getRushHourSurcharge());
        cv.put(CP_VALUE, fleetFare.getCancellationPolicy().getValue());
        cv.put(CP_TIME, fleetFare.getCancellationPolicy().getTimes());
        cv.put(CP_DURATION, fleetFare.getCancellationPolicy().getDuration());
        cv.put(FLEET_ID, fleetId);
        database.insert(TABLE_FLEET_FARE, null, cv);
    }

    /**
     * A null where clause updates every row, and if the table is empty nothing is written.
     * SQLite's integer affinity on the tips column stores a numeric string such as "15" as the
     * integer 15.
     */
    public void updateTips(String tip_percent){
        SQLiteDatabase database = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(TIPS, tip_percent);
        database.update(TABLE_FLEET_FARE, cv, null, null);
    }

    /**
     * Returns 0 when the table has no rows, so callers cannot tell a stored zero from a missing
     * fare.
     */
    public int getTips() {
        int tips = 0;
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT " + TIPS + " from " + TABLE_FLEET_FARE;
        if (!database.isOpen()) {
            database.openOrCreateDatabase(database.getPath(), null);
        }

        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            // Index 0 is safe because the query selects only the tips column.
            tips = cursor.getInt(0);
            cursor.close();
        }else{
            cursor.close();
        }

        return tips;
    }

    /**
     * The where clause "1" matches all rows, so this deletes every cached fare.
     */
    public void clear(){
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_FLEET_FARE, "1", null);
    }

}
