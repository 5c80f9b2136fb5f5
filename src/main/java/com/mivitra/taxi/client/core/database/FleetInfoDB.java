/*
 * Keeps one fleet's settings and its list of payment methods in a local SQLite database with two
 * tables, and reads single settings back for the rest of the client. addFleetInfo writes the fleet
 * row by update-or-insert, serialises two nested objects to JSON with Gson, and then hands the
 * payment methods to addPaymentMethods, which replaces the whole payment table. Each getter runs a
 * SELECT over the fleet table and reads only the first row, returning a default (null, 0 or false)
 * when the table is empty. getInstance shares one helper across callers, and onUpgrade moves older
 * schemas to version 16 by adding columns, or else drops and rebuilds both tables.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mivitra.taxi.client.core.model.fleet.FleetInfo;
import com.mivitra.taxi.client.core.model.fleet.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper holding the fleet table and the payment method table; onCreate and onUpgrade
 * run lazily when getReadableDatabase or getWritableDatabase first opens the file.
 */
public class FleetInfoDB extends SQLiteOpenHelper {

	/**
	 * onUpgrade only migrates when the new version equals 16, so raising this number without
	 * adding matching branches sends every existing install to the drop-and-recreate path.
	 */
	private static final int DATABASE_VERSION = 16;
	private static final String DATABASE_NAME = "fleet_info.db";
	/**
	 * Set inside the constructor, so every later getInstance call returns the helper built by the
	 * first call, together with the Context passed to that first call.
	 */
	private static FleetInfoDB instance = null;
	private static String TABLE_FLEET_INFO = "fleet_info";
	private static String TABLE_PAYMENT_METHOD = "payment_methods";

	/**
	 * Column names are instance fields, and the CREATE strings below are built from them in field
	 * initialisers that run in textual order, so these declarations must stay above the strings
	 * that use them or the SQL would contain "null".
	 */
	private String FLEET_ID = "fleetId";
	private String NAME = "name";
	private String PHONE = "phone";
	private String TIP_ACTIVE = "tipActive";
	private String HOME_HEADING = "homeHeading";
	private String UNIT_DISTANCE = "unitDistance";
	private String C_SYMBOL = "C_symbol";
	private String C_ISO = "C_iso";
	private String ADDITIONAL_SERVICE = "additionalService";
	private String GENERAL_SETTING = "generalSetting";
	private String MAXIMUM_BOOK_AHEAD = "maximumBookAhead";
	private String GOOGLE_ADDRESS = "googleAddress";
	private String FORMAT_24HOUR = "format24Hour";
	private String SHOW_TRACK_LINK = "showTrackLink";
	private String SHOW_WRONG_PSG = "wrongPsg";
	private String BOOK_NOW_LABEL = "bookNowLabel";
	private String BOOK_LATER_LABEL = "bookLaterLabel";

	/**
	 * The fleet table has no key or constraint, so it is addFleetInfo's update-then-insert that
	 * keeps it to a single row; all getters read only the first row.
	 */
	private String CREATE_TABLE_INFO = "CREATE TABLE " + TABLE_FLEET_INFO + "("
			+ FLEET_ID + " TEXT,"
			+ NAME + " TEXT,"
			+ PHONE + " TEXT,"
			+ UNIT_DISTANCE + " INTEGER,"
			+ C_SYMBOL + " TEXT,"
			+ FORMAT_24HOUR + " TEXT,"
			+ C_ISO + " TEXT,"
			+ MAXIMUM_BOOK_AHEAD + " INTEGER,"
			+ ADDITIONAL_SERVICE + " TEXT,"
			+ GENERAL_SETTING + " TEXT,"
			+ TIP_ACTIVE + " INTEGER,"
			+ HOME_HEADING + " TEXT,"
			+ GOOGLE_ADDRESS + " INTEGER,"
			+ SHOW_TRACK_LINK + " INTEGER,"
			+ SHOW_WRONG_PSG + " INTEGER,"
			+ BOOK_NOW_LABEL + " TEXT,"
			+ BOOK_LATER_LABEL + " TEXT"
			+ ")";


	/**
	 * Column names for the payment method table; P_IS_ACTIVE is stored as 1 or 0 and is the filter
	 * used by every payment query here.
	 */
	private String P_IS_ACTIVE = "P_isActive";
	private String P_TYPE = "p_type";
	private String P_GATEWAY = "p_gateway";
	private String P_CORPORATE_NAME = "corporateName";
	private String P_BALANCE = "p_balance";
	/**
	 * Payment method table, fully replaced on each addPaymentMethods call, with balance stored as
	 * a floating-point column.
	 */
	private String CREATE_TABLE_PAYMENT_CLEARANCE_HOUSE = "CREATE TABLE " + TABLE_PAYMENT_METHOD + "("
			+ P_TYPE + " TEXT,"
			+ P_GATEWAY + " TEXT,"
			+ P_CORPORATE_NAME + " TEXT,"
			+ P_BALANCE + " DOUBLE,"
			+ P_IS_ACTIVE + " INTEGER"
			+ ")";


	/**
	 * Private so that instances come from getInstance; assigning instance here is what lets
	 * getInstance return this object on its next call.
	 */
	private FleetInfoDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		instance = this;
	}

	/**
	 * Synchronized on the class, so two threads calling at once cannot both see a null instance
	 * and build two helpers.
	 */
	public synchronized static FleetInfoDB getInstance(Context context) {
		return instance == null ? new FleetInfoDB(context) : instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_INFO);
		db.execSQL(CREATE_TABLE_PAYMENT_CLEARANCE_HOUSE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		if(oldV==15 && newV==16)
		{
			String upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ GENERAL_SETTING + " TEXT";
			db.execSQL(upgradeQuery);
		}
		else if(oldV==14 && newV==16)
		{
			String upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ SHOW_WRONG_PSG+ " INTEGER";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ GENERAL_SETTING + " TEXT";
			db.execSQL(upgradeQuery);
		}
		else if(oldV==13 && newV==16)
		{
			String upgradeQuery = "ALTER TABLE " + TABLE_PAYMENT_METHOD + " ADD COLUMN "+ P_BALANCE + " DOUBLE";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ SHOW_WRONG_PSG+ " INTEGER";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ GENERAL_SETTING + " TEXT";
			db.execSQL(upgradeQuery);
		}
		else if(oldV==12 && newV==16)
		{
			String upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ SHOW_TRACK_LINK + " INTEGER";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ BOOK_NOW_LABEL + " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ BOOK_LATER_LABEL + " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_PAYMENT_METHOD + " ADD COLUMN "+ P_BALANCE + " DOUBLE";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ SHOW_WRONG_PSG+ " INTEGER";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ GENERAL_SETTING + " TEXT";
			db.execSQL(upgradeQuery);
		}
		else if(oldV==11 && newV==16)
		{
			String upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ FORMAT_24HOUR + " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ SHOW_TRACK_LINK + " INTEGER";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ BOOK_NOW_LABEL + " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ BOOK_LATER_LABEL + " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_PAYMENT_METHOD + " ADD COLUMN "+ P_BALANCE + " DOUBLE";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ SHOW_WRONG_PSG+ " INTEGER";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ GENERAL_SETTING + " TEXT";
			db.execSQL(upgradeQuery);
		}
		else if(oldV==10 && newV==16)
		{
			String upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ GOOGLE_ADDRESS + " INTEGER";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ FORMAT_24HOUR + " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ SHOW_TRACK_LINK + " INTEGER";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ BOOK_NOW_LABEL + " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ BOOK_LATER_LABEL + " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_PAYMENT_METHOD + " ADD COLUMN "+ P_BALANCE + " DOUBLE";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ SHOW_WRONG_PSG+ " INTEGER";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ GENERAL_SETTING + " TEXT";
			db.execSQL(upgradeQuery);
		}
		else if(oldV==9 && newV==16)
		{
			// Adds corporateName with INTEGER affinity on this path, while onCreate declares it
			// TEXT; the same ALTER is repeated in the 8 branch below.
			String upgradeQuery = "ALTER TABLE " + TABLE_PAYMENT_METHOD + " ADD COLUMN "+ P_CORPORATE_NAME + " INTEGER";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ GOOGLE_ADDRESS + " INTEGER";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ FORMAT_24HOUR + " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ SHOW_TRACK_LINK + " INTEGER";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ BOOK_NOW_LABEL + " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ BOOK_LATER_LABEL + " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_PAYMENT_METHOD + " ADD COLUMN "+ P_BALANCE + " DOUBLE";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ SHOW_WRONG_PSG+ " INTEGER";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ GENERAL_SETTING + " TEXT";
			db.execSQL(upgradeQuery);
		}
		else if(oldV==8 && newV==16)
		{
			String upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ TIP_ACTIVE + " INTEGER";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_PAYMENT_METHOD + " ADD COLUMN "+ P_CORPORATE_NAME + " INTEGER";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ HOME_HEADING + " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ GOOGLE_ADDRESS + " INTEGER";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ FORMAT_24HOUR + " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ SHOW_TRACK_LINK + " INTEGER";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ BOOK_NOW_LABEL + " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ BOOK_LATER_LABEL + " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_PAYMENT_METHOD + " ADD COLUMN "+ P_BALANCE + " DOUBLE";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ SHOW_WRONG_PSG+ " INTEGER";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN "+ GENERAL_SETTING + " TEXT";
			db.execSQL(upgradeQuery);
		}
		else
		{
			// Fallback for unlisted version pairs: both tables are dropped and rebuilt empty by
			// onCreate, so the fleet settings are gone until addFleetInfo runs again.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FLEET_INFO);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAYMENT_METHOD);
			onCreate(db);
		}

	}

	/**
	 * Returns the currency ISO code from the first fleet row, or null when no fleet row has been
	 * stored yet.
	 */
	public String getCurrencyISO() {
		String currencyIso = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String query =
				"SELECT " + C_ISO + " FROM " + TABLE_FLEET_INFO;

		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}

		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			currencyIso = cursor.getString(0);
		}
		cursor.close();          // close the cursor

		return currencyIso;
	}

	/**
	 * Reads the column with getInt and widens it to long; returns 0 when the table is empty.
	 */
	public long getMaximumBookAhead() {
		long maximumBookAhead = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		String query =
				"SELECT " + MAXIMUM_BOOK_AHEAD + " FROM " + TABLE_FLEET_INFO;

		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}

		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			maximumBookAhead = cursor.getInt(0);
		}
		cursor.close();          // close the cursor
		return maximumBookAhead;
	}

	/**
	 * Returns the stored googleAddress integer from the first row, or 0 when nothing is stored.
	 */
	public int getGoogleAddressFormat() {
		int ggAddFormat = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		String query =
				"SELECT " + GOOGLE_ADDRESS + " FROM " + TABLE_FLEET_INFO;

		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}

		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			ggAddFormat = cursor.getInt(0);
		}
		cursor.close();          // close the cursor
		return ggAddFormat;
	}

	public String getPhone() {
		String phone = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String query =
				"SELECT " + PHONE + " FROM " + TABLE_FLEET_INFO;

		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}

		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			phone = cursor.getString(0);
		}
		cursor.close();          // close the cursor
		return phone;
	}

	/**
	 * Returns the homeHeading text of the first row; null both when the table is empty and when
	 * the stored value is SQL NULL.
	 */
	public String getHomeHeading() {
		String home = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String query =
				"SELECT " + HOME_HEADING + " FROM " + TABLE_FLEET_INFO;

		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}

		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			home = cursor.getString(0);
		}
		cursor.close();          // close the cursor
		return home;
	}

	/**
	 * Returns null when the table is empty. Otherwise it returns a three-element array with index
	 * 0 holding the book-now label and index 1 the book-later label; index 2 is left null. This is
	 * the only reader here without the isOpen check.
	 */
	public String[] getTextButtonBook()
	{
		String[] textButtons = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select " + BOOK_NOW_LABEL + "," + BOOK_LATER_LABEL + " from " + TABLE_FLEET_INFO;
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			textButtons = new String[3];
			textButtons[0] = cursor.getString(0);
			textButtons[1] = cursor.getString(1);
		}
		cursor.close();
		return textButtons;
	}

	/**
	 * Any positive stored value counts as active. A NULL column is read by getInt as 0, so a row
	 * written before this column existed reads as false.
	 */
	public boolean isTipActive() {
		boolean isTipActive = false;
		SQLiteDatabase db = this.getReadableDatabase();
		String query =
				"SELECT " + TIP_ACTIVE + " FROM " + TABLE_FLEET_INFO;

		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}

		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			if (cursor.getInt(0)>0) isTipActive = true;
			else isTipActive = false;
		}
		cursor.close();          // close the cursor

		return isTipActive;
	}

	public boolean isShowButtonTrack() {
		boolean isShowTrack = false;
		SQLiteDatabase db = this.getReadableDatabase();
		String query =
				"SELECT " + SHOW_TRACK_LINK + " FROM " + TABLE_FLEET_INFO;

		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}

		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			if (cursor.getInt(0)>0) isShowTrack = true;
			else isShowTrack = false;
		}
		cursor.close();          // close the cursor

		return isShowTrack;
	}

	/**
	 * Always returns a two-element array: [0] is the track-link flag and [1] the wrong-passenger
	 * flag, each true only for a positive stored value, and both false when the table is empty.
	 */
	public boolean[] isShowTrackAndWrongPsg() {
		boolean[] showTrackAndWrongPsg= new boolean[2];
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT " + SHOW_TRACK_LINK + ","+SHOW_WRONG_PSG+" FROM " + TABLE_FLEET_INFO;

		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}

		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			showTrackAndWrongPsg[0] =  cursor.getInt(0)>0;
			showTrackAndWrongPsg[1] = cursor.getInt(1)>0;
		}
		cursor.close();          // close the cursor

		return showTrackAndWrongPsg;
	}

	/**
	 * addFleetInfo stores this flag as the text "true" or "false", so only an exact "true" gives a
	 * 24-hour result; NULL or any other text gives false.
	 */
	public boolean is24h() {
		boolean is24Hour = false;
		SQLiteDatabase db = this.getReadableDatabase();
		String query =
				"SELECT " + FORMAT_24HOUR + " FROM " + TABLE_FLEET_INFO;

		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}

		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			is24Hour = "true".equals(cursor.getString(0));
		}
		cursor.close();          // close the cursor

		return is24Hour;
	}

	/**
	 * Parses the generalSetting JSON of the first row with Gson and returns its switch-map flag.
	 * It returns false when there is no row, when the column is null or empty, or when the parsed
	 * object is null.
	 */
	public boolean isSwitchMap() {

		SQLiteDatabase db = this.getReadableDatabase();
		String query =
				"SELECT " + GENERAL_SETTING + " FROM " + TABLE_FLEET_INFO;

		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}

		Cursor cursor = db.rawQuery(query, null);
		FleetInfo.GeneralSetting generalSetting = null;
		if (cursor.moveToFirst()) {
			String generalSettingJson = cursor.getString(0);
			if (!TextUtils.isEmpty(generalSettingJson)) {
				generalSetting = new Gson().fromJson(generalSettingJson, FleetInfo.GeneralSetting.class);
			}
		}
		cursor.close();          // close the cursor

		return generalSetting != null && generalSetting.isSwitchMapProvider();
	}

	/**
	 * Requires a non-null fleetInfo whose getCurrency() is non-null, since both are dereferenced
	 * before anything is written. FLEET_ID and UNIT_DISTANCE are never put here, so those columns
	 * keep whatever they already hold.
	 */
	public void addFleetInfo(FleetInfo fleetInfo) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(C_SYMBOL, fleetInfo.getCurrency().getSymbol());
		values.put(C_ISO, fleetInfo.getCurrency().getIso());
		values.put(NAME, fleetInfo.getName());
		values.put(PHONE, fleetInfo.getPhone());
		values.put(MAXIMUM_BOOK_AHEAD, fleetInfo.getMaximumBookAhead());
		values.put(TIP_ACTIVE, fleetInfo.isTipActive() ? 1 : 0);
		values.put(HOME_HEADING, fleetInfo.getHomeHeading());
		values.put(GOOGLE_ADDRESS, fleetInfo.getGoogleAddress());
		values.put(FORMAT_24HOUR, fleetInfo.isFormat24Hour() ? "true" : "false");
		values.put(SHOW_TRACK_LINK, fleetInfo.isShowTrackLink() ? 1 : 0);
		values.put(SHOW_WRONG_PSG, fleetInfo.isWrongPax() ? 1 : 0);
		values.put(BOOK_NOW_LABEL, fleetInfo.getBookNowLabel());
		values.put(BOOK_LATER_LABEL, fleetInfo.getBookLaterLabel());

		// When the nested object is null the key is left out of values, so update keeps the
		// previously stored JSON instead of clearing it.
		if (fleetInfo.getAdditionalService() != null) {
			String additionalService = new Gson().toJson(fleetInfo.getAdditionalService());
			values.put(ADDITIONAL_SERVICE, additionalService);
		}

		if (fleetInfo.getGeneralSetting() != null) {
			String generalSetting = new Gson().toJson(fleetInfo.getGeneralSetting());
			values.put(GENERAL_SETTING, generalSetting);
		}

		// An update with no WHERE clause rewrites every row, and the insert runs only when zero
		// rows were changed. This keeps a single row as long as rows enter the table only through
		// this method.
		int result = db.update(TABLE_FLEET_INFO, values, null, null);
		if (result == 0) {
			db.insert(TABLE_FLEET_INFO, null, values);
		}

		// A null list leaves the stored payment methods untouched, while a non-null list, even an
		// empty one, replaces them all.
		if (fleetInfo.getPaymentClearanceHouses() != null) {
			addPaymentMethods(fleetInfo.getPaymentClearanceHouses());
		}
	}

	/**
	 * Returns the AdditionalService parsed from the stored JSON, or null when there is no row or
	 * the column is null or empty.
	 */
	public FleetInfo.AdditionalService getAdditionalService() {

		SQLiteDatabase db = this.getReadableDatabase();
		String query =
				"SELECT " + ADDITIONAL_SERVICE + " FROM " + TABLE_FLEET_INFO;

		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}

		Cursor cursor = db.rawQuery(query, null);
		FleetInfo.AdditionalService additionalService = null;
		if (cursor.moveToFirst()) {
			String additionalServiceJson = cursor.getString(0);
			if (!TextUtils.isEmpty(additionalServiceJson)) {
				additionalService = new Gson().fromJson(additionalServiceJson, FleetInfo.AdditionalService.class);
			}
		}
		cursor.close();          // close the cursor

		return additionalService;
	}


	/**
	 * True when at least one active payment method has type exactly "credit", and false otherwise,
	 * including when the table is empty.
	 */
	public boolean isRequireCreditCardBooking() {
		SQLiteDatabase db = this.getReadableDatabase();
		String query =
				"SELECT * FROM " + TABLE_PAYMENT_METHOD
						+ " WHERE " + P_IS_ACTIVE + " =1 "
						+ "and " + P_TYPE + "='credit'";

		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}

		Cursor cursor = db.rawQuery(query, null);
		boolean isRequire = cursor.moveToFirst();
		cursor.close();          // close the cursor
		return isRequire;
	}

	/**
	 * replace all stored payment methods with the given list
	 *
	 * @param methods List<PaymentMethod>
	 */
	void addPaymentMethods(List<PaymentMethod> methods) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_PAYMENT_METHOD, "1", null);

		// One ContentValues is reused across the loop, which is sound because every iteration puts
		// all five columns again, overwriting the previous entry's values before each insert.
		ContentValues values = new ContentValues();

		for (PaymentMethod paymentMethod : methods) {

			values.put(P_TYPE, paymentMethod.getType());
			values.put(P_IS_ACTIVE, paymentMethod.isActive() ? 1 : 0);
			values.put(P_GATEWAY, paymentMethod.getGateway());
			values.put(P_CORPORATE_NAME, paymentMethod.getCorporateName());
			values.put(P_BALANCE, paymentMethod.getBalance());
			db.insert(TABLE_PAYMENT_METHOD, null, values);
		}
	}

	/**
	 * Returns only active methods, in cursor order. The result is null rather than an empty list
	 * when no active method exists.
	 */
	public List<PaymentMethod> getListPaymentMethod() {
		List<PaymentMethod> methods = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String query =
				"SELECT * FROM " + TABLE_PAYMENT_METHOD
						+ " WHERE " + P_IS_ACTIVE + " = 1";

		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}

		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			methods = new ArrayList<>();
			// Walks the cursor from the first row until it moves past the last, mapping each row
			// with getPaymentMethod.
			while (!cursor.isAfterLast()) {
				PaymentMethod paymentMethod = getPaymentMethod(cursor);
				methods.add(paymentMethod);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return methods;
	}

	@NonNull
	private PaymentMethod getPaymentMethod(Cursor cursor) {
		PaymentMethod paymentMethod = new PaymentMethod();
		paymentMethod.setType(cursor.getString(cursor.getColumnIndex(P_TYPE)));
		paymentMethod.setGateway(cursor.getString(cursor.getColumnIndex(P_GATEWAY)));
		paymentMethod.setCorporateName(cursor.getString(cursor.getColumnIndex(P_CORPORATE_NAME)));
		// getDouble returns 0.0 for a NULL balance, which covers rows whose p_balance column was
		// added by onUpgrade and never written.
		paymentMethod.setBalance(cursor.getDouble(cursor.getColumnIndex(P_BALANCE)));
		paymentMethod.setActive(true);
		return paymentMethod;
	}

	/**
	 * Returns the first active method whose type equals paymentType, or null when none matches.
	 * String.valueOf turns a null argument into the text "null", which then matches only a row
	 * whose type is that literal text.
	 */
	public PaymentMethod getPaymentMethods(String paymentType) {
		PaymentMethod paymentMethod = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String query =
				"SELECT * FROM " + TABLE_PAYMENT_METHOD
						+ " WHERE " + P_TYPE + " =? and "
						+ P_IS_ACTIVE + " = 1";

		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}

		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(paymentType)});

		if (cursor.moveToFirst()) {
			paymentMethod = getPaymentMethod(cursor);
			cursor.close();
		} else {
			cursor.close();
		}
		return paymentMethod;
	}

	/**
	 * reset all data of db info
	 */
	public void clear() {
		SQLiteDatabase db = this.getWritableDatabase();
		// A WHERE clause of "1" removes every row, in the same way as addPaymentMethods; the
		// schema is kept, so later writes need no onCreate.
		db.delete(TABLE_FLEET_INFO, "1", null);
		db.delete(TABLE_PAYMENT_METHOD, "1", null);
	}

	/**
	 * Overwrites the additionalService column on every row with the given text and returns true if
	 * at least one row changed. With no fleet row stored it returns false and inserts nothing,
	 * unlike addFleetInfo.
	 */
	public boolean updateAdditionService(String additionalService) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ADDITIONAL_SERVICE, additionalService);

		int result = db.update(TABLE_FLEET_INFO, values, null, null);
		return result != 0;
	}

	/**
	 * Serialises the object with Gson and stores it through the String overload; a null argument
	 * is ignored, leaving the stored JSON unchanged, and the success flag is discarded.
	 */
	public void updateAdditionService(FleetInfo.AdditionalService additionalService) {
		if (additionalService != null) {
			String addition = new Gson().toJson(additionalService);
			updateAdditionService(addition);
		}
	}
}
