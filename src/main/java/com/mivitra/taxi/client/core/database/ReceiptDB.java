/*
 * Keeps booking receipts in a single-table SQLite database, with one row for each stored Receipt.
 * addReceipt and addListReceipts flatten a Receipt into columns and store each boolean flag as 1
 * or 0. getReceipt and getReceiptOnTop rebuild a Receipt through getReceiptFromCursor, which turns
 * those integers back into flags with a greater-than-zero test. Callers share one helper object
 * through getInstance. The table has no key or uniqueness rule, so the same booking can be stored
 * more than once, and getReceipt then uses whichever matching row comes first.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.mivitra.taxi.client.core.model.Receipt;

import java.util.List;

public class ReceiptDB extends SQLiteOpenHelper {
    /**
     * The constructor sets this field itself, so getInstance returns the first helper built for
     * the life of the process. The Context passed on later calls is ignored.
     */
    private static ReceiptDB instance = null;

    private static final String DATABASE_NAME = "receipt.db";
    /**
     * The schema is only built in onCreate, so any column change needs this number raised.
     * onUpgrade then drops the table, and every stored receipt is lost.
     */
    private static final int DATABASE_VERSION = 8;

    private final String TABLE_NAME = "receipt";
    private final String SYMBOL = "symbol";
    private final String TOTAL = "total";
    private final String PAID_BY = "paidBy";
    private final String TIP = "tip";
    private final String PROMO = "promo";
    private final String BOOK_ID = "bookId";
    private final String FARE = "fare";
    private final String SUBTOTAL = "subTotal";
    private final String CURRENCY_ISO_CHARGED = "currencyISOCharged";
    private final String TOTAL_CHARGED = "totalCharged";
    private final String TECH_FEE = "techFee";
    private final String TAX = "tax";
    private final String PARTNER_COMMISSION = "partnerCommission";
    private final String BOOK_FROM = "bookFrom";
    private final String TIP_ACTIVE = "tipActive";
    private final String TAX_ACTIVE = "taxActive";
    private final String TECH_FEE_ACTIVE = "techFeeActive";
    private final String BOOKING_FEE_ACTIVE = "bookingFeeActive";
    private final String RATING = "rating";

    /**
     * Column order here does not matter to reads, because getReceiptFromCursor looks up each
     * column by name.
     */
    private String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
            SYMBOL + " TEXT," +
            TOTAL + " DOUBLE," +
            PAID_BY + " TEXT," +
            TIP + " DOUBLE," +
            PROMO + " DOUBLE," +
            FARE + " DOUBLE," +
            SUBTOTAL + " DOUBLE," +
            BOOK_ID + " TEXT," +
            BOOKING_FEE_ACTIVE + " INTEGER," +
            CURRENCY_ISO_CHARGED +  " TEXT," +
            TOTAL_CHARGED +   " DOUBLE," +
            TECH_FEE + " DOUBLE," +
            TAX +  " DOUBLE," +
            RATING + " INTEGER," +
            PARTNER_COMMISSION + " DOUBLE," +
            BOOK_FROM + " TEXT," +
            TIP_ACTIVE + " INTEGER," +
            TAX_ACTIVE + " INTEGER," +
            TECH_FEE_ACTIVE + " INTEGER)";

    private ReceiptDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        instance = this;
    }

    /**
     * This is synchronized so that two threads cannot both see a null instance and build two
     * helpers.
     */
    public static synchronized ReceiptDB getInstance(Context context) {
        return (instance == null) ? (new ReceiptDB(context)) : instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Existing rows are not migrated: they are discarded and the table is rebuilt from
        // CREATE_TABLE.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Inserts a new row on every call, without checking whether the bookId is already stored.
     * Booleans become 1 or 0; for example, a receipt with tax on and tip off stores taxActive 1
     * and tipActive 0.
     */
    public void addReceipt(Receipt receipt) {
        ContentValues values = new ContentValues();
        values.put(SYMBOL, receipt.getCurrencyISO());
        values.put(TOTAL, receipt.getTotal());
        values.put(PAID_BY, receipt.getPaidBy());
        values.put(TIP, receipt.getTip());
        values.put(PROMO, receipt.getPromoAmount());
        values.put(BOOK_ID, receipt.getBookId());
        values.put(FARE, receipt.getFare());
        values.put(SUBTOTAL, receipt.getSubTotal());
        values.put(CURRENCY_ISO_CHARGED, receipt.getCurrencyISOCharged());
        values.put(TOTAL_CHARGED, receipt.getTotalCharged());
        values.put(TECH_FEE, receipt.getTechFee());
        values.put(TAX, receipt.getTax());
        values.put(PARTNER_COMMISSION, receipt.getPartnerCommission());
        values.put(BOOK_FROM, receipt.getBookFrom());
        values.put(TAX_ACTIVE, receipt.isTaxActive()? 1:0);
        values.put(TIP_ACTIVE, receipt.isTipActive()? 1:0);
        values.put(TECH_FEE_ACTIVE, receipt.isTechFeeActive()? 1:0);
        values.put(BOOKING_FEE_ACTIVE, receipt.isBookingFeeActive()? 1:0);
        values.put(RATING, receipt.isRating()? 1:0);
        // SQLiteOpenHelper caches the database it opens, so repeated calls reuse the same handle.
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * Each receipt is inserted separately with no surrounding transaction, so if a call throws
     * part-way, the receipts before it stay stored.
     */
    public void addListReceipts(List<Receipt> listReceipt) {
        for (Receipt receipt : listReceipt) {
            addReceipt(receipt);
        }
    }

    /**
     * Applies the three flags to every row, because the where clause is null. bookingFeeActive and
     * rating keep their current values.
     */
    public void updateTipAndTax(boolean isTipActive, boolean isTaxActive, boolean isTechFeeActive) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TIP_ACTIVE, isTipActive);
        values.put(TAX_ACTIVE, isTaxActive);
        values.put(TECH_FEE_ACTIVE, isTechFeeActive);
        db.update(TABLE_NAME, values, null, null);
    }

    /**
     * Looks up the receipt with a bound bookId argument and returns null when no row matches. When
     * there are duplicates, only the first row returned is used.
     */
    public Receipt getReceipt(String bookId) {
        Receipt receipt = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from " + TABLE_NAME + " where " + BOOK_ID + "=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(bookId)});
        if (cursor.moveToFirst()) {
            receipt = getReceiptFromCursor(cursor);
        }
        cursor.close();

        return receipt;
    }

    /**
     * Returns whichever row the unordered select yields first, or null if the table is empty. Any
     * exception, such as the database failing to open, is printed and also gives null.
     */
    public Receipt getReceiptOnTop() {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "select * from " + TABLE_NAME;
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                Receipt receipt = getReceiptFromCursor(cursor);
                cursor.close();
                return receipt;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes every row with this bookId, so duplicates inserted by addReceipt are deleted
     * together.
     */
    public void delete(String bookId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, BOOK_ID + "=?", new String[]{String.valueOf(bookId)});
    }

    public void clear() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The "1" where clause matches every row, which empties the table while still letting
        // delete report how many rows it removed.
        db.delete(TABLE_NAME, "1", null);
    }

    @NonNull
    private Receipt getReceiptFromCursor(Cursor cursor) {
        Receipt receipt = new Receipt();
        receipt.setPaidBy(cursor.getString(cursor.getColumnIndex(PAID_BY)));
        receipt.setBookId(cursor.getString(cursor.getColumnIndex(BOOK_ID)));
        receipt.setCurrencyISO(cursor.getString(cursor.getColumnIndex(SYMBOL)));
        receipt.setTotal(cursor.getDouble(cursor.getColumnIndex(TOTAL)));
        receipt.setSubTotal(cursor.getDouble(cursor.getColumnIndex(SUBTOTAL)));
        receipt.setFare(cursor.getDouble(cursor.getColumnIndex(FARE)));
        receipt.setTip(cursor.getDouble(cursor.getColumnIndex(TIP)));
        receipt.setPromoAmount(cursor.getDouble(cursor.getColumnIndex(PROMO)));
        receipt.setCurrencyISOCharged(cursor.getString(cursor.getColumnIndex(CURRENCY_ISO_CHARGED)));
        receipt.setTotalCharged(cursor.getDouble(cursor.getColumnIndex(TOTAL_CHARGED)));
        receipt.setTechFee(cursor.getDouble(cursor.getColumnIndex(TECH_FEE)));
        receipt.setTax(cursor.getDouble(cursor.getColumnIndex(TAX)));
        receipt.setPartnerCommission(cursor.getDouble(cursor.getColumnIndex(PARTNER_COMMISSION)));
        receipt.setBookFrom(cursor.getString(cursor.getColumnIndex(BOOK_FROM)));
        receipt.setTaxActive((cursor.getInt(cursor.getColumnIndex(TAX_ACTIVE))) > 0);
        receipt.setTipActive(cursor.getInt(cursor.getColumnIndex(TIP_ACTIVE)) > 0);
        receipt.setTechFeeActive(cursor.getInt(cursor.getColumnIndex(TECH_FEE_ACTIVE)) > 0);
        receipt.setRating(cursor.getInt(cursor.getColumnIndex(RATING)) > 0);
        // bookingFeeActive is handed over as the raw stored integer, not as the result of a
        // comparison.
        receipt.setBookingFeeActive(cursor.getInt(cursor.getColumnIndex(BOOKING_FEE_ACTIVE)));
        return receipt;
    }
}
