/*
 * Keeps a local SQLite copy of bookings and their chat messages in two tables, booking and
 * message, behind one shared helper instance. getContentValues flattens a Book into one row for
 * every write, and getFromCursor rebuilds it, so both must stay in step with the CREATE TABLE
 * column list. Reads filter by status (4 and 5 versus everything else). Updates target rows by
 * bookId, messageID or driverUserId. bookId has no key constraint, so repeated inserts leave
 * duplicate rows, which the list query folds together with GROUP BY.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.core.model.book.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * As a SQLiteOpenHelper it opens the database file lazily, on the first getReadableDatabase or
 * getWritableDatabase call, and onCreate or onUpgrade run at that point.
 */
public class BookDB extends SQLiteOpenHelper {

    /**
     * The constructor sets this field itself, and getInstance relies on that to hand back the same
     * helper on later calls.
     */
    private static BookDB instance = null;
    private final static String DATABASE_NAME = "booking.db";
    /**
     * Raising this number makes the framework call onUpgrade on the next open, which drops and
     * recreates both tables and discards every stored booking and message.
     */
    private final static int DATABASE_VERSION = 27;
    private final String TABLE_NAME = "booking";
    private final String BOOK_ID = "bookId";
    private final String BOOK_AIRLINE = "airline";
    private final String BOOK_FLIGHT = "flightNumber";
    private final String BOOK_FROM = "bookFrom";
    private final String CARD_MASK = "cardMask";
    private final String CROSS_TOKEN = "crossToken";
    private final String CROSS_ZONE = "crossZone";
    private final String DRIVER_AVATAR = "driverAvatar";
    private final String DRIVER_FIRST_NAME = "driverFirstName";
    private final String DRIVER_LAST_NAME = "driverLastName";
    private final String DRIVER_LAT = "driverLat";
    private final String DRIVER_LON = "driverLon";
    private final String DRIVER_PHONE = "driverPhone";
    private final String DRIVER_USER_ID = "driverUserId";
    private final String FLEET_ID = "fleetId";
    private final String GATE_WAY = "gateWay";
    private final String LIKE = "liked";
    private final String LOCAL_TOKEN = "localToken";
    private final String NOTE = "note";
    private final String PICKUP_TIME = "pickUpTime";
    private final String PLAT_NUMBER = "plateNumber";
    private final String POLICIES = "policies";
    private final String SAME_ZONE = "sameZone";
    private final String STATUS = "status";
    private final String SYMBOL = "currencySymbol";
    private final String SYMBOL_ISO = "currencyISO";
    private final String TIME_PICKUP = "timePickUp";
    private final String TOKEN = "token";
    private final String VEHICLE_AVATAR = "vehicleAvatar";
    private final String VEHICLE_ID = "vhcId";
    private final String VEHICLE_MAKE = "vehicleMake";
    private final String VEHICLE_MODEL = "vehicleModel";
    private final String VEHICLE_TYPE_REQUEST = "vehicleTypeRequest";
    private final String VEHICLE_TYPE = "vehicleType";
    private final String PRICING_TYPE = "pricingType";
    private final String P_ADDRESS = "p_address";
    private final String P_BUSINESS_NAME = "p_business_name";
    private final String P_LAT = "p_lat";
    private final String P_LNG = "p_lng";
    private final String P_TIMEZONE = "p_timezone";
    private final String P_ZIP_CODE = "p_zip_code";
    private final String D_ADDRESS = "d_address";
    private final String D_BUSINESS_NAME = "d_business_name";
    private final String D_LAT = "d_lat";
    private final String D_LNG = "d_lng";
    private final String D_ZIP_CODE = "d_zip_code";
    /**
     * bookId carries no PRIMARY KEY or UNIQUE constraint, so inserting the same booking twice
     * yields two rows; getListBooking groups by bookId, and getBooking takes only the first match.
     * Coordinates are stored as DOUBLE, and the crossZone, sameZone and timePickUp flags as TEXT
     * holding "true" or "false".
     */
    private final String CREATE_TABLE_INFO = "CREATE TABLE " + TABLE_NAME
            + "(" + BOOK_ID + " TEXT,"
            + FLEET_ID + " TEXT,"
            + VEHICLE_ID + " TEXT,"
            + VEHICLE_TYPE + " TEXT,"
            + LOCAL_TOKEN + " TEXT,"
            + CROSS_TOKEN + " TEXT,"
            + GATE_WAY + " TEXT,"
            + CARD_MASK + " TEXT,"
            + PICKUP_TIME + " TEXT,"
            + VEHICLE_AVATAR + " TEXT,"
            + VEHICLE_MODEL + " TEXT,"
            + VEHICLE_MAKE + " TEXT,"
            + VEHICLE_TYPE_REQUEST + " TEXT,"
            + NOTE + " TEXT,"
            + CROSS_ZONE + " TEXT,"
            + SAME_ZONE + " TEXT,"
            + TIME_PICKUP + " TEXT,"
            + BOOK_FROM + " TEXT,"
            + TOKEN + " TEXT,"
            + P_ADDRESS + " TEXT,"
            + P_LAT + " DOUBLE,"
            + P_LNG + " DOUBLE,"
            + LIKE + " TEXT,"
            + POLICIES + " TEXT,"
            + SYMBOL + " TEXT,"
            + STATUS + " INTEGER,"
            + PRICING_TYPE + " INTEGER,"
            + P_ZIP_CODE + " TEXT,"
            + P_BUSINESS_NAME + " TEXT,"
            + P_TIMEZONE + " TEXT,"
            + DRIVER_AVATAR + " TEXT,"
            + DRIVER_FIRST_NAME + " TEXT,"
            + DRIVER_LAST_NAME + " TEXT,"
            + DRIVER_PHONE + " TEXT,"
            + DRIVER_USER_ID + " TEXT,"
            + DRIVER_LAT + " DOUBLE,"
            + DRIVER_LON + " DOUBLE,"
            + PLAT_NUMBER + " TEXT,"
            + SYMBOL_ISO + " TEXT,"
            + D_ADDRESS + " TEXT,"
            + D_LAT + " DOUBLE,"
            + D_LNG + " DOUBLE,"
            + D_ZIP_CODE + " TEXT,"
            + D_BUSINESS_NAME + " TEXT,"
            + BOOK_AIRLINE + " TEXT,"
            + BOOK_FLIGHT + " TEXT)";

    private final String TABLE_NAME_MESSAGE = "message";
    private final String M_CONTENT = "message";
    private final String M_IS_SENDER = "isSender";
    private final String M_STATUS = "m_status";
    private final String M_BOOK_ID = "bookId";
    private final String M_MESSAGE_ID = "messageID";
    private final String M_TIME = "time";
    /**
     * Messages link to bookings only through the bookId text, with no foreign key, so
     * deleteBooking leaves a booking's messages in place and only clear removes them.
     */
    private final String CREATE_TABLE_MESSAGE = "CREATE TABLE " + TABLE_NAME_MESSAGE
            + "("+M_BOOK_ID+" TEXT,"+ M_MESSAGE_ID + " TEXT," + M_CONTENT + " TEXT," + M_IS_SENDER + " INTEGER," + M_STATUS + " INTEGER,"
            + M_TIME + " TEXT)";

    /**
     * Stores itself in instance so that getInstance returns this object from then on; super only
     * records the name and version, and the file is opened later.
     */
    private BookDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        instance = this;
    }

    /**
     * Synchronized so that two threads can't both see instance as null and build two helpers. Once
     * instance is set, the context passed on later calls is ignored.
     */
    public static synchronized BookDB getInstance(Context context) {
        return instance == null?new BookDB(context):instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE_INFO);
        sqLiteDatabase.execSQL(CREATE_TABLE_MESSAGE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_MESSAGE);
        // Reuses onCreate so the rebuilt schema is exactly the one a fresh install gets.
        onCreate(sqLiteDatabase);
    }

    /**
     * Returns the first row stored for bookId, or null when there is none; if duplicate rows
     * exist, SQLite decides which one comes first.
     */
    public Book getBooking(String bookId) {
        Book book = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME + " where " + BOOK_ID+"=?";
        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(),null);
        }
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(bookId)});
        if (cursor.moveToFirst()) {
            book = getFromCursor(cursor);
        }
        cursor.close();
        return book;
    }

    /**
     * from is the row offset and total the page size, as in SQLite's LIMIT offset, count: from=20,
     * total=10 skips 20 grouped bookings and returns up to the next 10. Returns null rather than
     * an empty list when nothing matches. pickUpTime is TEXT, so ordering uses string comparison.
     */
    public List<Book> getListBooking(int from, int total, boolean isReservation) {
        List<Book> books = null;

        SQLiteDatabase db = this.getReadableDatabase();
        String query;

        // Status 4 or 5 selects the reservation list, earliest pickUpTime first; every other
        // status goes to the second list, latest first. Rows whose status is NULL match neither
        // filter, because SQL comparisons with NULL are never true. GROUP BY collapses duplicate
        // rows to one per booking before LIMIT is applied.
        if (isReservation)
            query = "SELECT * FROM " + TABLE_NAME + " where " + STATUS + "=4 or " + STATUS + "=5"
                    + " GROUP BY "+BOOK_ID+" ORDER BY " + PICKUP_TIME + " LIMIT " + from + ", " + total;
        else
            query = "SELECT * FROM " + TABLE_NAME + " where " + STATUS + "!=4 and " + STATUS + "!=5"
                   + " GROUP BY "+BOOK_ID+" ORDER BY " + PICKUP_TIME + " DESC LIMIT "+ from + ", " + total;

        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(),null);
        }
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            books = new ArrayList<Book>();
            while (!cursor.isAfterLast()) {
                books.add(getFromCursor(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return books;
    }

    /**
     * True if the booking table holds at least one row of any status; only the first row is
     * stepped to.
     */
    public boolean isNotEmpty(){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);
        boolean next = cursor.moveToFirst();
        cursor.close();
        return next;
    }

    /**
     * Uses the same status filter as the non-reservation branch of getListBooking, so it is true
     * exactly when that list's first page would have an entry.
     */
    public boolean hasOnDemandBook(){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME + " where " + STATUS + "!=4 and " + STATUS + "!=5";
        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(),null);
        }
        Cursor cursor = db.rawQuery(query, null);
        boolean next = cursor.moveToFirst();
        cursor.close();
        return next;
    }

    /**
     * Maps one booking row back to a Book. Columns are looked up by name, so their order in
     * CREATE_TABLE_INFO doesn't matter, but each name must exist or getColumnIndex returns -1.
     * Driver latitude and longitude are not copied here; getDriverLatLng reads them on their own.
     */
    private Book getFromCursor(Cursor cursor) {
        Book book = new Book();
        book.setPickUpTime(cursor.getString(cursor.getColumnIndex(PICKUP_TIME)));
        book.setBookId(cursor.getString(cursor.getColumnIndex(BOOK_ID)));
        book.setFleetId(cursor.getString(cursor.getColumnIndex(FLEET_ID)));
        book.setLocalToken(cursor.getString(cursor.getColumnIndex(LOCAL_TOKEN)));
        book.setCrossToken(cursor.getString(cursor.getColumnIndex(CROSS_TOKEN)));
        book.setGateway(cursor.getString(cursor.getColumnIndex(GATE_WAY)));
        book.setCardMask(cursor.getString(cursor.getColumnIndex(CARD_MASK)));
        book.setNote(cursor.getString(cursor.getColumnIndex(NOTE)));
        book.setVehicleTypeRequest(cursor.getString(cursor.getColumnIndex(VEHICLE_TYPE_REQUEST)));
        //driver information
        book.setVhcId(cursor.getString(cursor.getColumnIndex(VEHICLE_ID)));
        book.setDriverAvatar(cursor.getString(cursor.getColumnIndex(DRIVER_AVATAR)));
        book.setDriverFirstName(cursor.getString(cursor.getColumnIndex(DRIVER_FIRST_NAME)));
        book.setDriverLastName(cursor.getString(cursor.getColumnIndex(DRIVER_LAST_NAME)));
        book.setDriverPhone(cursor.getString(cursor.getColumnIndex(DRIVER_PHONE)));
        book.setDriverUserId(cursor.getString(cursor.getColumnIndex(DRIVER_USER_ID)));
        book.setVehicleAvatar(cursor.getString(cursor.getColumnIndex(VEHICLE_AVATAR)));
        book.setVehicleMakeName(cursor.getString(cursor.getColumnIndex(VEHICLE_MAKE)));
        book.setVehicleModelName(cursor.getString(cursor.getColumnIndex(VEHICLE_MODEL)));
        book.setPlateNumber(cursor.getString(cursor.getColumnIndex(PLAT_NUMBER)));

        book.setLiked(cursor.getString(cursor.getColumnIndex(LIKE)));
        book.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
        book.setPricingType(cursor.getInt(cursor.getColumnIndex(PRICING_TYPE)));
        book.setVehicleType(cursor.getString(cursor.getColumnIndex(VEHICLE_TYPE)));
        book.setPolicies(cursor.getString(cursor.getColumnIndex(POLICIES)));
        book.setCurrencySymbol(cursor.getString(cursor.getColumnIndex(SYMBOL)));
        book.setCurrencyISO(cursor.getString(cursor.getColumnIndex(SYMBOL_ISO)));
        book.setBookFrom(cursor.getString(cursor.getColumnIndex(BOOK_FROM)));
        book.setToken(cursor.getString(cursor.getColumnIndex(TOKEN)));
        book.setAirline(cursor.getString(cursor.getColumnIndex(BOOK_AIRLINE)));
        book.setFlightNumber(cursor.getString(cursor.getColumnIndex(BOOK_FLIGHT)));
        // The flags are rebuilt from the "true"/"false" text that getContentValues writes, and any
        // other text reads as false. A NULL in these columns would make equals throw, so rows must
        // be written through getContentValues.
        book.setCrossZone(cursor.getString(cursor.getColumnIndex(CROSS_ZONE)).equals("true"));
        book.setSameZone(cursor.getString(cursor.getColumnIndex(SAME_ZONE)).equals("true"));
        book.setTimePickUp(cursor.getString(cursor.getColumnIndex(TIME_PICKUP)).equals("true"));

        BookingLocation pickup = new BookingLocation();
        pickup.setAddress(cursor.getString(cursor.getColumnIndex(P_ADDRESS)));
        // geo holds longitude at index 0 and latitude at index 1, the same order getContentValues
        // reads when storing.
        double[] geo = new double[2];
        geo[0] = cursor.getDouble(cursor.getColumnIndex(P_LNG));
        geo[1] = cursor.getDouble(cursor.getColumnIndex(P_LAT));
        pickup.setGeo(geo);
        pickup.setZipCode(cursor.getString(cursor.getColumnIndex(P_ZIP_CODE)));
        pickup.setBusinessName(cursor.getString(cursor.getColumnIndex(P_BUSINESS_NAME)));
        pickup.setTimezone(cursor.getString(cursor.getColumnIndex(P_TIMEZONE)));
        book.setPickup(pickup);

        //destination
        String destinationAddress = cursor.getString(cursor.getColumnIndex(D_ADDRESS));
        // An empty or NULL address means no destination was stored, so setDestination is not
        // called, rather than building a location with zero coordinates.
        if(!TextUtils.isEmpty(destinationAddress)) {
            BookingLocation des = new BookingLocation();
            des.setAddress(destinationAddress);
            double[] geo1 = new double[2];
            geo1[0] = cursor.getDouble(cursor.getColumnIndex(D_LNG));
            geo1[1] = cursor.getDouble(cursor.getColumnIndex(D_LAT));
            des.setGeo(geo1);
            des.setZipCode(cursor.getString(cursor.getColumnIndex(D_ZIP_CODE)));
            des.setBusinessName(cursor.getString(cursor.getColumnIndex(D_BUSINESS_NAME)));
            book.setDestination(des);
        }
        return book;
    }

    /**
     * Inserts each book as a new row without looking for an existing one, so storing the same list
     * again duplicates rows.
     */
    public void addListBooking(List<Book> books) {
        SQLiteDatabase db = this.getWritableDatabase();
        for (Book book : books) {
            insertDatabase(db, book);
        }
    }

    /**
     * Always inserts a new row; updateBook changes a booking that is already stored.
     */
    public void addBook(Book book) {
        SQLiteDatabase db = this.getWritableDatabase();
        insertDatabase(db, book);
    }

    /**
     * Stores an incoming message with isSender 0; m_status is not set here.
     */
    public void addMessageReceiver(Message model, String bookId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(M_MESSAGE_ID, model.getId());
        values.put(M_TIME, model.getTime());
        values.put(M_CONTENT,model.getMessage());
        values.put(M_IS_SENDER,0);
        values.put(M_BOOK_ID,bookId);
        db.insert(TABLE_NAME_MESSAGE,null, values);
    }

    /**
     * Stores an outgoing message with isSender 1 and m_status 0; updateMessageStatus later changes
     * that status by message id.
     */
    public void addMessageSend(Message model,String bookId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(M_MESSAGE_ID, model.getId());
        values.put(M_TIME, model.getTime());
        values.put(M_CONTENT,model.getMessage());
        values.put(M_IS_SENDER,1);
        values.put(M_STATUS,0);
        values.put(M_BOOK_ID,bookId);
        db.insert(TABLE_NAME_MESSAGE,null, values);
    }

    /**
     * Returns the booking's messages in whatever order SQLite yields them, since the query has no
     * ORDER BY, or null when there are none. isSender is turned back into a boolean by testing >
     * 0.
     */
    public ArrayList<Message> getMessages(String bookId) {
        ArrayList<Message> items = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String query="select  * from " + TABLE_NAME_MESSAGE
                + " where "+M_BOOK_ID+"=?";
        Cursor cursor=db.rawQuery(query, new String[]{String.valueOf(bookId)});
        cursor.moveToFirst();
        if (cursor.moveToFirst()) {
            items = new ArrayList<Message>();
            while (!cursor.isAfterLast()) {
                Message model = new Message(cursor.getString(cursor.getColumnIndex(M_MESSAGE_ID)),
                        cursor.getInt(cursor.getColumnIndex(M_IS_SENDER))>0,
                        cursor.getString(cursor.getColumnIndex(M_CONTENT)),
                        cursor.getString(cursor.getColumnIndex(M_TIME)),
                        cursor.getInt(cursor.getColumnIndex(M_STATUS)));
                items.add(model);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return items;
    }

    /**
     * Matches on messageID alone, so every row with that id gets the new status, whichever booking
     * it belongs to.
     */
    public void updateMessageStatus(String messageId,int status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(M_STATUS, status);
        db.update(TABLE_NAME_MESSAGE, values, M_MESSAGE_ID+"=?", new String[]{String.valueOf(messageId)});
    }

    /**
     * Changes only the note column, on every row that shares bookId.
     */
    public void updateNote(String bookId,String note) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(NOTE, note);
        db.update(TABLE_NAME, values, BOOK_ID+"=?", new String[]{String.valueOf(bookId)});
    }

    /**
     * Overwrites every column that getContentValues fills, driver coordinates included, on all
     * rows with this bookId. When the book has no destination address, the destination columns are
     * left out, so an earlier destination survives.
     */
    public void updateBook(Book book) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = getContentValues(book);
        db.update(TABLE_NAME, values, BOOK_ID+"=?", new String[]{String.valueOf(book.getBookId())});
    }

    /**
     * Writes the full row as updateBook does, with the driver coordinates taken from the book.
     */
    public void updateBookRequest(Book book) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = getContentValues(book);
        //driver location
        values.put(DRIVER_LAT, book.getDriverLat());
        values.put(DRIVER_LON, book.getDriverLon());
        db.update(TABLE_NAME, values, BOOK_ID+"=?", new String[]{String.valueOf(book.getBookId())});
    }

    /**
     * Moving a booking to or from status 4 or 5 moves it between the two lists of getListBooking.
     */
    public void updateStatus(String bookId, int status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(STATUS, status);
        db.update(TABLE_NAME, values, BOOK_ID+"=?", new String[]{String.valueOf(bookId)});
    }

    /**
     * Returns null when no row matches or when both stored coordinates are 0, which here means no
     * position: lat 0, lon 0 gives null, while lat 0, lon 12.5 gives a LatLng. Column 0 is
     * driverLat and column 1 is driverLon, following the SELECT order.
     */
    public LatLng getDriverLatLng(String bookId) {
        LatLng latLng = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT "+DRIVER_LAT+","+DRIVER_LON+" FROM " + TABLE_NAME + " where " + BOOK_ID+"=?";
        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(),null);
        }
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(bookId)});
        if (cursor.moveToFirst()) {
            double lat = cursor.getDouble(0);
            double lon = cursor.getDouble(1);
            if(lat != 0 || lon != 0) {
                latLng = new LatLng(lat, lon);
            }
        }
        cursor.close();
        return latLng;
    }

    /**
     * Touches only the two driver coordinate columns of this booking's rows.
     */
    public void updateDriverLocation(double lat, double lon, String bookId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DRIVER_LAT, lat);
        values.put(DRIVER_LON, lon);
        db.update(TABLE_NAME, values, BOOK_ID+"=?", new String[]{String.valueOf(bookId)});
    }

    /**
     * Keyed by driverUserId, so one position update reaches every stored booking assigned to that
     * driver.
     */
    public void updateDriverLocationByUserId(double lat, double lon, String driverUserId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DRIVER_LAT, lat);
        values.put(DRIVER_LON, lon);
        db.update(TABLE_NAME, values, DRIVER_USER_ID+"=?", new String[]{String.valueOf(driverUserId)});
    }

    /**
     * A plain insert: with no key constraint on bookId, it never replaces an existing row.
     */
    private void insertDatabase(SQLiteDatabase db, Book book) {
        ContentValues values = getContentValues(book);
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * Builds the full column set for a booking. getPickup() must be non-null, with a geo array of
     * at least two entries: index 0 longitude, index 1 latitude. Destination columns are added
     * only when there is a destination with a non-empty address.
     */
    private ContentValues getContentValues(Book book){
        ContentValues values = new ContentValues();
        values.put(PICKUP_TIME, book.getPickUpTime());
        values.put(BOOK_ID, book.getBookId());
        values.put(FLEET_ID, book.getFleetId());
        values.put(LOCAL_TOKEN, book.getLocalToken());
        values.put(CROSS_TOKEN, book.getCrossToken());
        values.put(GATE_WAY, book.getGateway());
        values.put(CARD_MASK, book.getCardMask());
        values.put(NOTE, book.getNote());
        values.put(VEHICLE_TYPE_REQUEST, book.getVehicleTypeRequest());
        //driver
        values.put(VEHICLE_ID, book.getVhcId());
        values.put(DRIVER_AVATAR, book.getDriverAvatar());
        values.put(DRIVER_FIRST_NAME, book.getDriverFirstName());
        values.put(DRIVER_LAST_NAME, book.getDriverLastName());
        values.put(DRIVER_PHONE, book.getDriverPhone());
        values.put(DRIVER_USER_ID, book.getDriverUserId());
        values.put(VEHICLE_AVATAR, book.getVehicleAvatar());
        values.put(VEHICLE_MAKE, book.getVehicleMakeName());
        values.put(VEHICLE_MODEL, book.getVehicleModelName());
        values.put(PLAT_NUMBER, book.getPlateNumber());

        values.put(LIKE, book.getLiked());
        values.put(STATUS, book.getStatus());
        values.put(PRICING_TYPE, book.getPricingType());
        values.put(VEHICLE_TYPE, book.getVehicleType());
        values.put(POLICIES,book.getPolicies());
        values.put(SYMBOL, book.getCurrencySymbol());
        values.put(SYMBOL_ISO, book.getCurrencyISO());
        values.put(BOOK_FROM, book.getBookFrom());
        values.put(TOKEN, book.getToken());
        // Booleans are stored as the strings "true" and "false", and getFromCursor compares them
        // against "true".
        values.put(CROSS_ZONE, book.isCrossZone() ? "true" : "false");
        values.put(SAME_ZONE, book.isSameZone() ? "true" : "false");
        values.put(TIME_PICKUP, book.isTimePickUp() ? "true" : "false");
        values.put(P_ADDRESS, book.getPickup().getAddress());
        values.put(P_LNG, book.getPickup().getGeo()[0]);
        values.put(P_LAT, book.getPickup().getGeo()[1]);
        values.put(P_ZIP_CODE, book.getPickup().getZipCode());
        values.put(P_BUSINESS_NAME, book.getPickup().getBusinessName());
        values.put(P_TIMEZONE, book.getPickup().getTimezone());

        values.put(BOOK_AIRLINE,book.getAirline());
        values.put(BOOK_FLIGHT,book.getFlightNumber());

        values.put(DRIVER_LAT, book.getDriverLat());
        values.put(DRIVER_LON, book.getDriverLon());
        if(book.getDestination() != null && !TextUtils.isEmpty(book.getDestination().getAddress())) {
            values.put(D_ADDRESS, book.getDestination().getAddress());
            values.put(D_LAT, book.getDestination().getGeo()[1]);
            values.put(D_LNG, book.getDestination().getGeo()[0]);
            values.put(D_ZIP_CODE, book.getDestination().getZipCode());
            values.put(D_BUSINESS_NAME, book.getDestination().getBusinessName());
        }
        return values;
    }

    /**
     * Deletes every row with this id; the booking's rows in the message table are kept.
     */
    public void deleteBooking(String bookingId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, BOOK_ID+"=?", new String[]{String.valueOf(bookingId)});
    }

    /**
     * The WHERE clause "1" matches every row, so both tables are emptied while their schema stays.
     */
    public void clear() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, "1", null);
        db.delete(TABLE_NAME_MESSAGE, "1", null);
    }

    /**
     * Sets status to Book.DROP_OFF and replaces the destination in one update. destination and its
     * geo array must be non-null, with geo[1] stored as latitude and geo[0] as longitude.
     */
    public void updateStatusDropOff(String bookId, BookingLocation destination) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        //status
        values.put(STATUS, Book.DROP_OFF);
        //destination info
        values.put(D_BUSINESS_NAME, destination.getBusinessName());
        values.put(D_ADDRESS, destination.getAddress());
        values.put(D_LAT, destination.getGeo()[1]);
        values.put(D_LNG, destination.getGeo()[0]);
        values.put(D_ZIP_CODE, destination.getZipCode());
        //update
        db.update(TABLE_NAME, values, BOOK_ID+"=?", new String[]{String.valueOf(bookId)});
    }

    /**
     * Writes the same destination columns as updateStatusDropOff without changing status. Unlike
     * getContentValues, it also writes an empty address, after which getFromCursor treats the
     * booking as having no destination.
     */
    public void updateDestination(String bookId, BookingLocation destination) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        //destination info
        values.put(D_BUSINESS_NAME, destination.getBusinessName());
        values.put(D_ADDRESS, destination.getAddress());
        values.put(D_LAT, destination.getGeo()[1]);
        values.put(D_LNG, destination.getGeo()[0]);
        values.put(D_ZIP_CODE, destination.getZipCode());
        //update
        db.update(TABLE_NAME, values, BOOK_ID+"=?", new String[]{String.valueOf(bookId)});
    }
}
