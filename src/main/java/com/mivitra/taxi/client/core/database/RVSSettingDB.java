/*
 * Keeps revision numbers in the SQLite file revision_setting.db, in two tables. The user_setting
 * table holds user-level counters: user info, operation, masked phone number, inbox count and app
 * version. The fleet_setting table holds one row per fleet id, with a revision for each fleet data
 * kind. addRVSSetting upserts both tables: the user row is updated in place or inserted when
 * missing, and each fleet row is matched by fleetId. getRVSSetting reads the first user row and
 * attaches every fleet row through getFleetRevisions. The inbox and user-info helpers touch every
 * row of user_setting and do nothing until addRVSSetting has created a row.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivitra.taxi.BuildConfig;
import com.mivitra.taxi.client.core.model.revision.FleetRevision;
import com.mivitra.taxi.client.core.model.revision.RVSSetting;

import java.util.ArrayList;
import java.util.List;

public class RVSSettingDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "revision_setting.db";
    /**
     * A version change makes onUpgrade drop and recreate both tables, so all cached revisions are
     * lost.
     */
    private static final int DATABASE_VERSION = 5;

    private static String TABLE_FLEET_SETTING = "fleet_setting";
    private static String TABLE_USER_SETTING = "user_setting";

    private static RVSSettingDB instance = null;

    /**
     * The CREATE strings below are built from these instance fields during construction, so the
     * fields must stay declared above the strings that use them.
     */
    private String FLEET_ID = "fleetId";
    private String VEHICLE_TYPE = "vehicleType";
    private String FARE_FLAT = "fareFlat";
    private String FLEET_FARE = "fleetFare";
    private String FLEET_INFO = "fleetInfo";
    private String FARE_LOCATION = "fareLocation";
    private String FARE_NORMAL = "fareNormal";
    private String VERSION = "version";
    private String CREATE_TABLE_FLEET_SETTING = "CREATE TABLE " + TABLE_FLEET_SETTING + "("
            + FLEET_ID + " TEXT,"
            + VEHICLE_TYPE + " INTEGER,"
            + FARE_FLAT + " INTEGER,"
            + FLEET_FARE + " INTEGER,"
            + FLEET_INFO + " INTEGER,"
            + FARE_LOCATION + " INTEGER,"
            + FARE_NORMAL + " INTEGER"+ ")";

    private String USER_INFO = "userInfo";
    private String OPERATION = "operation";
    private String MASKED_PHONE_NUMBER = "maskedPhoneNumber";
    private String INBOX = "inbox";
    /**
     * The version column holds text; addRVSSetting always writes the app's version name.
     */
    private String CREATE_TABLE_USER_SETTING = "CREATE TABLE " + TABLE_USER_SETTING + "("
            + USER_INFO + " INTEGER,"
            + OPERATION + " INTEGER,"
            + MASKED_PHONE_NUMBER + " INTEGER,"
            + VERSION + " TEXT,"
            + INBOX + " INTEGER" + ")";

    /**
     * This assignment is what getInstance relies on to return the same helper on later calls.
     */
    private RVSSettingDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        instance = this;
    }

    /**
     * Synchronized so two threads cannot each create a helper for the same database file.
     */
    public static synchronized RVSSettingDB getInstance(Context context) {
        return (instance == null) ? new RVSSettingDB(context) : instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Both tables are created in the same callback, so they are always created, and dropped,
        // together.
        database.execSQL(CREATE_TABLE_FLEET_SETTING);
        database.execSQL(CREATE_TABLE_USER_SETTING);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped before onCreate rebuilds them, so a version bump restarts from
        // an empty state.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FLEET_SETTING);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_SETTING);
        onCreate(db);
    }

    /**
     * Returns null when user_setting is empty, even if fleet rows exist; otherwise it reads the
     * first user row and adds the full fleet list.
     */
    public RVSSetting getRVSSetting() {
        RVSSetting setting = null;
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_USER_SETTING;

        if (!database.isOpen()) {
            database.openOrCreateDatabase(database.getPath(), null);
        }

        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            setting = new RVSSetting();
            setting.setVersion(cursor.getString(cursor.getColumnIndex(VERSION)));
            setting.setUserInfo(cursor.getInt(cursor.getColumnIndex(USER_INFO)));
            setting.setInbox(cursor.getInt(cursor.getColumnIndex(INBOX)));
            setting.setOperation(cursor.getInt(cursor.getColumnIndex(OPERATION)));
            setting.setMaskedPhoneNumber(cursor.getInt(cursor.getColumnIndex(MASKED_PHONE_NUMBER)));
            // getFleetRevisions opens its own cursor while this one is still open; both run on the
            // helper's shared database.
            setting.setFleetInfo(getFleetRevisions());
        }
        cursor.close();
        return setting;
    }
    /**
     * Returns 0 when user_setting has no row.
     */
    public int getInboxNumber() {
        int inbox = 0;
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT " + INBOX + " FROM " + TABLE_USER_SETTING;

        if (!database.isOpen()) {
            database.openOrCreateDatabase(database.getPath(), null);
        }

        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            inbox = cursor.getInt(0);
            cursor.close();
        }else{
            cursor.close();
        }
        return inbox;
    }

    public void updateInboxNumber(boolean increase) {
        SQLiteDatabase database = getWritableDatabase();
        if (increase) {
            // Adds 1 to the inbox count of every user_setting row in one SQL statement; with no
            // row, nothing changes.
            database.execSQL("UPDATE " + TABLE_USER_SETTING + " SET " + INBOX + " = " + INBOX + "+1");
        } else {
            database.execSQL("UPDATE " + TABLE_USER_SETTING + " SET " + INBOX + " = " + INBOX + "-1 WHERE " + INBOX + ">>0");
        }

    }

    /**
     * The null where clause sets the revision on all user rows, and the call does nothing if
     * addRVSSetting has not yet inserted one.
     */
    public void updateUserInfoRevision(int revision){
        SQLiteDatabase database = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(USER_INFO, revision);
        database.update(TABLE_USER_SETTING, cv, null, null);
    }

    /**
     * Works as an upsert: the user row is updated first and inserted only when the update touched
     * zero rows. Fleet rows are then upserted one by one, keyed on fleetId. Fleet rows that are
     * missing from the argument stay in the table.
     */
    public void addRVSSetting(RVSSetting rvsSetting) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(USER_INFO, rvsSetting.getUserInfo());
        cv.put(INBOX, rvsSetting.getInbox());
        cv.put(OPERATION, rvsSetting.getOperation());
        // The version column always takes the running app's version name, and any version held in
        // the argument is ignored.
        cv.put(VERSION, BuildConfig.VERSION_NAME);
        cv.put(MASKED_PHONE_NUMBER, rvsSetting.getMaskedPhoneNumber());
        int count_effect = database.update(TABLE_USER_SETTING, cv, null, null);
        if(count_effect == 0)
            database.insert(TABLE_USER_SETTING, null, cv);


        for(FleetRevision fleetRevision: rvsSetting.getFleetInfo()){
            ContentValues cv1 = new ContentValues();
            cv1.put(FLEET_ID, fleetRevision.getFleetId());
            cv1.put(FLEET_FARE, fleetRevision.getFleetFare());
            cv1.put(FLEET_INFO, fleetRevision.getFleetInfo());
            cv1.put(FARE_NORMAL, fleetRevision.getFareNormal());
            cv1.put(VEHICLE_TYPE, fleetRevision.getVehicleType());
            cv1.put(FARE_FLAT, fleetRevision.getFareFlat());
            cv1.put(FARE_LOCATION, fleetRevision.getFareLocation());

            // A fleet with an existing row is overwritten; a new fleet id makes update return 0,
            // which falls through to insert.
            int effect = database.update(TABLE_FLEET_SETTING, cv1, FLEET_ID + "=?", new String[]{String.valueOf(fleetRevision.getFleetId())});
            if(effect == 0){
                database.insert(TABLE_FLEET_SETTING, null, cv1);
            }
        }
    }

    /**
     * On an empty table, moveToFirst fails and leaves the cursor after its last row, so the loop
     * is skipped and an empty list is returned rather than null.
     */
    public List<FleetRevision> getFleetRevisions() {
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_FLEET_SETTING;

        if (!database.isOpen()) {
            database.openOrCreateDatabase(database.getPath(), null);
        }

        Cursor cursor = database.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        List<FleetRevision> fleetRevisions = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            FleetRevision fleetRevision = new FleetRevision();
            fleetRevision.setFleetId(cursor.getString(cursor.getColumnIndex(FLEET_ID)));
            fleetRevision.setFareFlat(cursor.getInt(cursor.getColumnIndex(FARE_FLAT)));
            fleetRevision.setFareLocation(cursor.getInt(cursor.getColumnIndex(FARE_LOCATION)));
            fleetRevision.setFareNormal(cursor.getInt(cursor.getColumnIndex(FARE_NORMAL)));
            fleetRevision.setFleetFare(cursor.getInt(cursor.getColumnIndex(FLEET_FARE)));
            fleetRevision.setFleetInfo(cursor.getInt(cursor.getColumnIndex(FLEET_INFO)));
            fleetRevision.setVehicleType(cursor.getInt(cursor.getColumnIndex(VEHICLE_TYPE)));
            fleetRevisions.add(fleetRevision);
            // Without this advance the loop would never reach isAfterLast and would not end.
            cursor.moveToNext();
        }
        cursor.close();
        return fleetRevisions;
    }

    /**
     * Unlike addRVSSetting, this inserts without matching on fleetId, so calling it for a fleet
     * that is already stored creates a second row for that fleet.
     */
    public void addFleetRevision(List<FleetRevision> fleetRevisions) {
        SQLiteDatabase database = getWritableDatabase();
        for(FleetRevision fleetRevision: fleetRevisions){
            ContentValues cv = new ContentValues();
            cv.put(FLEET_ID, fleetRevision.getFleetId());
            cv.put(FARE_FLAT, fleetRevision.getFareFlat());
            cv.put(FARE_LOCATION, fleetRevision.getFareLocation());
            cv.put(FARE_NORMAL, fleetRevision.getFareNormal());
            cv.put(FLEET_INFO, fleetRevision.getFleetInfo());
            cv.put(FLEET_FARE, fleetRevision.getFleetFare());
            cv.put(VEHICLE_TYPE, fleetRevision.getVehicleType());
            database.insert(TABLE_FLEET_SETTING, null, cv);
        }
    }

    /**
     * Wipes both tables, so the next getRVSSetting returns null until addRVSSetting runs again.
     */
    public void clear(){
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_FLEET_SETTING, "1", null);
        database.delete(TABLE_USER_SETTING, "1", null);
    }

}
