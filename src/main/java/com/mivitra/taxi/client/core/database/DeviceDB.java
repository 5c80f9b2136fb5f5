/*
 * Keeps device-level settings in a one-row SQLite table: server and fleet identifiers, map and
 * tracking URLs, tokens, phone and country, the last known coordinates, an update-reminder flag
 * and a region flag. Each setter writes only its own columns. It does this with an update that has
 * no where clause, so the update touches every row, and it inserts a new row only when the update
 * changed nothing. As long as all writes go through these methods, the table therefore holds at
 * most one row. Each getter selects its columns from the first row only, and returns a built-in
 * default or null when the table is empty.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.text.TextUtils;

import com.mivitra.taxi.BuildConfig;

/**
 * One instance is shared through getInstance; every public method opens the database lazily
 * through the SQLiteOpenHelper getters.
 */
public class DeviceDB extends SQLiteOpenHelper {

	/**
	 * Raising this runs onUpgrade on existing databases. The branches there are written for a
	 * target of exactly 12, so any other target falls through to the rebuild branch.
	 */
	private static final int DATABASE_VERSION = 12;
	/**
	 * Set by the constructor rather than by getInstance, so every construction, including a direct
	 * call to the public constructor, replaces the shared helper.
	 */
	private static DeviceDB instance;
    private static final String DATABASE_NAME = "device.db";
	private static final String DEVICE_TABLE_NAME = "device";
	/**
	 * These strings are the on-disk column names, so changing one breaks reads from existing
	 * databases unless onUpgrade migrates it.
	 */
	private final String SERVER = "server";
	private final String FLEET_ID = "fleetId";
	private final String SERVER_LOCATION = "server_location";
	private final String LAST_LOCATION_LAT = "lat";
	private final String LAST_LOCATION_LNG = "lng";
	private final String SERVER_IMAGE = "server_image";
    private final String TOKEN_MAP = "tokenMapProvider";
    private final String REMINDED= "remided";
	private final String APP_REVISION_REMIND= "app_rv_rm";
	private final String PHONE_NUMBER = "phone_number";
	private final String DEVICE_IMEI = "device_imei";
	private final String DEVICE_TOKEN = "device_token";
	private final String COUNTRY = "country";
	private final String TRACK_URL = "trackUrl";
    private final String IS_IN_CHINA = "isInChina";

	/**
	 * Every query names its columns, so their order here does not matter to readers. IS_IN_CHINA
	 * defaults to 1, so a row inserted without it reads as true in isInChina.
	 */
	private final String CREATE_TABLE =
		    "create table "
		    + DEVICE_TABLE_NAME
		    + "("
			+ FLEET_ID + " TEXT,"
		    + SERVER + " TEXT, "
		    + LAST_LOCATION_LAT + " DOUBLE, "
		    + LAST_LOCATION_LNG + " DOUBLE, "
		    + SERVER_IMAGE + " TEXT, "
		    + REMINDED + " INTEGER, "
		    + APP_REVISION_REMIND + " TEXT, "
		    + DEVICE_IMEI + " TEXT, "
		    + TRACK_URL + " TEXT, "
            + IS_IN_CHINA + " INTEGER DEFAULT 1, "
			+ PHONE_NUMBER + " TEXT, "
			+ COUNTRY + " TEXT, "
			+ TOKEN_MAP + " TEXT, "
			+ DEVICE_TOKEN + " TEXT, "
		    + SERVER_LOCATION + " TEXT)";

	public DeviceDB(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
		instance = this;
	}
	/**
	 * On the first call, the new helper is returned and, through the constructor, stored. Later
	 * calls return that stored helper and ignore ctxt.
	 */
	public static synchronized DeviceDB getInstance(Context ctxt) {
		if(instance == null){
			return new DeviceDB(ctxt);
		}
		return instance;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
	    db.execSQL(CREATE_TABLE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each matched branch adds, with ALTER TABLE, the columns listed for that old version, in
        // one pass straight to 12. Existing values are kept, and the new columns start null, or 1
        // for IS_IN_CHINA.
        if(oldVersion == 11 && newVersion == 12)
        {
            String upgradeQuery = "ALTER TABLE " + DEVICE_TABLE_NAME + " ADD COLUMN " + IS_IN_CHINA
                    + " INTEGER DEFAULT 1";
            db.execSQL(upgradeQuery);
        }
        else if(oldVersion == 10 && newVersion == 12)
        {
            String upgradeQuery = "ALTER TABLE " + DEVICE_TABLE_NAME + " ADD COLUMN " + TRACK_URL
                    + " TEXT";
            db.execSQL(upgradeQuery);

            upgradeQuery = "ALTER TABLE " + DEVICE_TABLE_NAME + " ADD COLUMN " + IS_IN_CHINA
                    + " INTEGER DEFAULT 1";
            db.execSQL(upgradeQuery);
        }
		else if(oldVersion == 9 && newVersion == 12)
		{
			String upgradeQuery = "ALTER TABLE " + DEVICE_TABLE_NAME + " ADD COLUMN " + TRACK_URL
					+ " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + DEVICE_TABLE_NAME + " ADD COLUMN " + SERVER_LOCATION
					+ " TEXT";
			db.execSQL(upgradeQuery);

            upgradeQuery = "ALTER TABLE " + DEVICE_TABLE_NAME + " ADD COLUMN " + IS_IN_CHINA
                    + " INTEGER DEFAULT 1";
            db.execSQL(upgradeQuery);
		}
		else if(oldVersion == 8 && newVersion == 12)
		{
			String upgradeQuery = "ALTER TABLE " + DEVICE_TABLE_NAME + " ADD COLUMN " + SERVER_LOCATION
					+ " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + DEVICE_TABLE_NAME + " ADD COLUMN " + TOKEN_MAP
					+ " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + DEVICE_TABLE_NAME + " ADD COLUMN " + TRACK_URL
					+ " TEXT";
			db.execSQL(upgradeQuery);

            upgradeQuery = "ALTER TABLE " + DEVICE_TABLE_NAME + " ADD COLUMN " + IS_IN_CHINA
                    + " INTEGER DEFAULT 1";
            db.execSQL(upgradeQuery);
		}
		else {
			// Any other pair of versions, for example 7 to 12, drops the table and recreates it
			// empty, so every stored setting reverts to the getters' defaults.
			db.execSQL("DROP TABLE IF EXISTS " + DEVICE_TABLE_NAME);
			onCreate(db);
		}
	}
	/**
	 * Returns the helper's writable database; if that handle reports closed, it opens the same
	 * file directly by its path. It is synchronized on this helper, as is the readable variant
	 * below.
	 */
	private synchronized SQLiteDatabase getWritableSQLDatabase() {
	    SQLiteDatabase db = this.getWritableDatabase();
	    if (!db.isOpen()) {
	        db = SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
	    }
	    return db;
	}
	
	private synchronized SQLiteDatabase getReadableSQLDatabase() {
	    SQLiteDatabase db = this.getReadableDatabase();
	    if (!db.isOpen()) {
	        db = SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
	    }
	    return db;
	}

	public void addTestingInfo(String server, String fleetId, String serverLocation) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SERVER, server);
		values.put(FLEET_ID, fleetId);
		values.put(SERVER_LOCATION, serverLocation);
		// The null where clause updates every row, which is the single settings row when one
		// exists. A count of zero means the table is empty, and only then is a row inserted,
		// holding just these three columns.
		int result = db.update(DEVICE_TABLE_NAME, values, null, null);
		if(result == 0){
			db.insert(DEVICE_TABLE_NAME, null, values);
		}
	}

	public void addMapToken(String token)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TOKEN_MAP, token);
		int result = db.update(DEVICE_TABLE_NAME, values, null, null);
		if(result == 0){
			db.insert(DEVICE_TABLE_NAME, null, values);
		}
	}

	public void addImageUrl(String imageUrl, String token, String trackUrl)
	{
		SQLiteDatabase db = this.getWritableSQLDatabase();
		ContentValues values = new ContentValues();
		values.put(SERVER_IMAGE, imageUrl);
		values.put(TOKEN_MAP, token);
		values.put(TRACK_URL, trackUrl);
		int result = db.update(DEVICE_TABLE_NAME, values, null, null);
		if(result == 0){
			// A first insert also seeds the default server and fleet id, so getServer and
			// getFleetId read those instead of nulls. They are put only after the update, so an
			// existing row's server and fleet id are never overwritten here.
			values.put(SERVER, "https://dispatch.taxi.example:443");
			values.put(FLEET_ID, "demofleet");
			db.insert(DEVICE_TABLE_NAME, null, values);
		}
	}

	/**
	 * location must be non-null. Its latitude and longitude replace the stored pair that
	 * getLastKnowLocation reads back.
	 */
	public void addLastKnowLocation(Location location){
		SQLiteDatabase db = this.getWritableSQLDatabase();
		ContentValues values = new ContentValues();
		values.put(LAST_LOCATION_LAT, location.getLatitude());
		values.put(LAST_LOCATION_LNG, location.getLongitude());
		int result = db.update(DEVICE_TABLE_NAME, values, null, null);
		if(result == 0){
			db.insert(DEVICE_TABLE_NAME, null, values);
		}
	}
	
	public void addFleetCode(String fleetCode) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(FLEET_ID, fleetCode);
		int result = db.update(DEVICE_TABLE_NAME, values, null, null);
		if(result == 0){
			// As in addImageUrl, the default server is added only for the insert into an empty
			// table, never to an existing row.
			values.put(SERVER, "https://dispatch.taxi.example:443");
			db.insert(DEVICE_TABLE_NAME, null, values);
		}
	}
	
	/**
	 * Marks the reminder as shown for the fixed revision string that isUpdateAppReminded compares
	 * against. The two strings must match, or the check never returns true.
	 */
	public void setAppUpdateReminded(){
		SQLiteDatabase db = this.getReadableSQLDatabase();
		ContentValues values = new ContentValues();
		values.put(REMINDED, 1);
		values.put(APP_REVISION_REMIND,BuildConfig.VERSION_NAME);
		int result = db.update(DEVICE_TABLE_NAME, values, null, null);
		if(result == 0){
			values.put(SERVER, "https://dispatch.taxi.example:443");
			db.insert(DEVICE_TABLE_NAME, null, values);
		}
	}
	
	public boolean isUpdateAppReminded(){
		boolean isUpdateAppReminded = false;
		SQLiteDatabase db = this.getReadableSQLDatabase();
		String query = "select " + REMINDED + ", " + APP_REVISION_REMIND + " from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(query, null);	
		// The result is true only when the first row has the flag 1 and the stored revision equals
		// the fixed string. An empty table leaves it false.
		if(cursor.moveToFirst()){
			if(cursor.getInt(0) == 1 && cursor.getString(1).equals(BuildConfig.VERSION_NAME)){
				isUpdateAppReminded = true;
			}else{
				isUpdateAppReminded = false;
			}
		}
		cursor.close();
		return isUpdateAppReminded;
	}
	
	public void addPhoneNumberAndCountry(String phoneNumber, String country){
		SQLiteDatabase db = this.getWritableSQLDatabase();
		ContentValues values = new ContentValues();
		values.put(PHONE_NUMBER, phoneNumber);
		values.put(COUNTRY, country);
		// Phone number and country are always written together, so a later call replaces both
		// columns even if one argument is null.
		int result = db.update(DEVICE_TABLE_NAME, values, null, null);
		if(result == 0){
			db.insert(DEVICE_TABLE_NAME, null, values);
		}
	}

	public void addDeviceToken(String deviceToken){
		SQLiteDatabase db = this.getWritableSQLDatabase();
		ContentValues values = new ContentValues();
		values.put(DEVICE_TOKEN, deviceToken);
		int result = db.update(DEVICE_TABLE_NAME, values, null, null);
		if(result == 0){
			db.insert(DEVICE_TABLE_NAME, null, values);
		}
	}

	public void addDeviceIMEI(String deviceIMEI){
		SQLiteDatabase db = this.getWritableSQLDatabase();
		ContentValues values = new ContentValues();
		values.put(DEVICE_IMEI, deviceIMEI);
		int result = db.update(DEVICE_TABLE_NAME, values, null, null);
		if(result == 0){
			db.insert(DEVICE_TABLE_NAME, null, values);
		}
	}

	public String[] getPhoneNumberAndCountry(){
		String[] phoneCountry = null;
		SQLiteDatabase db = this.getReadableSQLDatabase();
		String query = "select " + PHONE_NUMBER + ","+ COUNTRY + " from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(query, null);
		if(cursor.moveToFirst()){
			// Only index 0 (phone number) and index 1 (country) are filled. The method returns
			// null when the table has no row.
			phoneCountry = new String[3];
			phoneCountry[0] = cursor.getString(0);
			phoneCountry[1] = cursor.getString(1);
		}
		cursor.close();
		return phoneCountry;
	}

	public String getPhoneNumber(){
		String phoneNumber = null;
		SQLiteDatabase db = this.getReadableSQLDatabase();
		String query = "select " + PHONE_NUMBER + " from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(query, null);
		if(cursor.moveToFirst()){
			phoneNumber = cursor.getString(0);
		}
		cursor.close();
		return phoneNumber;
	}

	public String getDeviceToken(){
		String token = null;
		SQLiteDatabase db = this.getReadableSQLDatabase();
		String query = "select " + DEVICE_TOKEN + " from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(query, null);
		if(cursor.moveToFirst()){
			token = cursor.getString(0);
		}
		cursor.close();
		return token;
	}

	public String getDeviceIMEI(){
		String imei = null;
		SQLiteDatabase db = this.getReadableSQLDatabase();
		String query = "select " + DEVICE_IMEI + " from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(query, null);
		if(cursor.moveToFirst()){
            imei = cursor.getString(0);
		}
		cursor.close();
		return imei;
	}
	
	public String getServer() {
		// This default is returned only when the table has no row. Once a row exists, its stored
		// value is returned even if this column was never set.
		String server = "https://dispatch.taxi.example:443";
		SQLiteDatabase db = this.getReadableSQLDatabase();
		String query = "select " + SERVER + " from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(query, null);	
		if(cursor.moveToFirst()){
			server = cursor.getString(0);
		}
		cursor.close();
		return server;
	}

	public String getServerLocation() {
		String server = "https://maps.taxi.example:443";
		SQLiteDatabase db = this.getReadableSQLDatabase();
		String query = "select " + SERVER_LOCATION + " from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(query, null);
		// Unlike getServer, an empty or null stored value also falls back to the default here, so
		// callers always get a non-empty string.
		if(cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))){
			server = cursor.getString(0);
		}
		cursor.close();
		return server;
	}

	public String getFleetId() {
		// As in getServer, the default applies only to an empty table; a row whose fleet id column
		// was never set yields that stored value instead.
		String fleetId = "demofleet";
		SQLiteDatabase db = this.getReadableSQLDatabase();
		String query = "select " + FLEET_ID + " from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(query, null);	
		if(cursor.moveToFirst()){
			fleetId = cursor.getString(0);
		}
		cursor.close();
		return fleetId;
	}

	public synchronized String getImageUrl() {
		String imageUrl = "https://dispatch.taxi.example:443";
		SQLiteDatabase db = this.getReadableSQLDatabase();
		String query = "select " + SERVER_IMAGE + " from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(query, null);
		if(cursor.moveToFirst()){
			imageUrl = cursor.getString(0);
		}
		cursor.close();
		return imageUrl;
	}

	public synchronized String getTrackUrl() {
		String trackUrl = "https://dispatch.taxi.example:443";
		SQLiteDatabase db = this.getReadableSQLDatabase();
		String query = "select " + TRACK_URL + " from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(query, null);
		if(cursor.moveToFirst()){
			trackUrl = cursor.getString(0);
		}
		cursor.close();
		return trackUrl;
	}

	public synchronized String getTokenMap() {
		String tokenMap = null;
		SQLiteDatabase db = this.getReadableSQLDatabase();
		String query = "select " + TOKEN_MAP + " from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(query, null);
		if(cursor.moveToFirst()){
			tokenMap = cursor.getString(0);
		}
		cursor.close();
		return tokenMap;
	}

	public String[] getTestingInfo() {
		// Index 0 holds the server, 1 the fleet id and 2 the server location. When a row exists,
		// indexes 0 and 1 take the stored values unconditionally, while index 2 keeps its default
		// when the stored value is empty.
		String[] info = {"https://dispatch.taxi.example:443", "demofleet", "https://maps.taxi.example:443"};
		SQLiteDatabase db = this.getReadableSQLDatabase();
		String query = "select " + SERVER + ", " + FLEET_ID + ", " + SERVER_LOCATION + " from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(query, null);
		if(cursor.moveToFirst()){
			info[0] = cursor.getString(0);
			info[1] = cursor.getString(1);
			if(!TextUtils.isEmpty(cursor.getString(2))) {
				info[2] = cursor.getString(2);
			}
		}
		cursor.close();
		return info;
	}

	public Location getLastKnowLocation() {
		Location location = null;
		SQLiteDatabase db = this.getReadableSQLDatabase();
		String query = "select " + LAST_LOCATION_LAT + "," + LAST_LOCATION_LNG + " from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(query, null);
		if(cursor.moveToFirst()){
			// A stored pair of exact zeros counts as no saved location, which is also what a row
			// whose coordinates were never written reads as. For example, stored (0, 0) gives
			// null, while (0, 12.5) gives a location.
			if(cursor.getDouble(0) != 0 || cursor.getDouble(1) != 0){
				location = new Location("");
				location.setLatitude(cursor.getDouble(0));
				location.setLongitude(cursor.getDouble(1));
				cursor.close();
				return location;
			}else{
				cursor.close();
				return null;
			}
		}
		cursor.close();
		return location;
	}

    public void setIsInChina(boolean isInChina){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Stored as 1 or -1 rather than 0. Because isInChina tests for a value above 0, both a
        // stored 1 and the column default of 1 read as true.
        values.put(IS_IN_CHINA, isInChina ? 1 : -1);
        int result = db.update(DEVICE_TABLE_NAME, values, null, null);
        if(result == 0){
            // The default server is seeded only when this call creates the first row.
            values.put(SERVER, "https://dispatch.taxi.example:443");
            db.insert(DEVICE_TABLE_NAME, null, values);
        }
    }

    public boolean isInChina() {
        boolean isInChina = false;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "select " + IS_IN_CHINA + " from " + DEVICE_TABLE_NAME;
            Cursor cursor = db.rawQuery(query, null);
            if(cursor.moveToFirst()){
                // With no row, the result stays false, even though a newly inserted row would
                // default to 1. Any exception from opening or querying is printed and also yields
                // false.
                if(cursor.getInt(0) > 0)
                {
                    isInChina = true;
                } else {
                    isInChina = false;
                }
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return isInChina;
    }
}
