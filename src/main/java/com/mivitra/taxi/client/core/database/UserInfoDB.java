/*
 * Stores the signed-in passenger's profile and saved payment cards in a local SQLite database, and
 * keeps the chosen default cards in shared preferences. The passenger table is used as a
 * single-row table: every read takes the first row and every update has no WHERE clause. Card
 * lists are rebuilt by deleting every card row, appending cash, prepaid and direct-billing entries
 * built from the fleet's payment methods, and inserting the result. One default is kept for local
 * cards and one for cross-zone cards, each group being the rows whose local or cross token is
 * non-empty. The default tokens are remembered together with the user id so a later rebuild can
 * mark the same cards again.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.model.Country;
import com.mivitra.taxi.client.core.model.fleet.PaymentMethod;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.core.model.user.PhoneFormat;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.util.NumberUtils;
import com.mivitra.taxi.client.core.util.PhoneUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A singleton is shared through the static instance; callers reach it only through getInstance,
 * which also sets up the shared FleetInfoDB and preferences that the card methods rely on.
 */
public class UserInfoDB extends SQLiteOpenHelper{

    private final static String DATABASE_NAME = "passenger_info.db";
    /**
     * Raising this value makes onUpgrade run; its branches and the phone migration are written for
     * the move to 12.
     */
    private final static int DATABASE_VERSION = 12;

    /**
     * Set by the constructor and returned by getInstance on every later call.
     */
    private static UserInfoDB instance = null;
    /**
     * Source of the fleet's payment methods and currency ISO code used when card lists are
     * rebuilt.
     */
    private static FleetInfoDB fleetInfoDB = null;
    /**
     * The "UserDB" preferences file, holding the keys "token", "tokenCross" and "userId" for the
     * remembered default cards.
     */
    private static SharedPreferences sharedPref;

    //table passenger info
    private static String TABLE_PASSENGER_INFO = "passenger_info";
    private String USER_ID = "userId";
    private String FIRST_NAME = "firstName";
    private String LAST_NAME = "lastName";
    private String PHONE = "phone";
    private String COUNTRY_PCODE = "countryPCode";
    private String FULL_PHONE = "fullPhone";
    private String EMAIL = "email";
    private String DATA_ENCODE = "dataObjEncode";
    private String DEVICE_TOKEN = "deviceToken";
    private String FLEET_ID = "fleetId";
    private String TIPS = "tips";
    private String EDITED_PROFILE = "editedProfile";


    /**
     * Has no key or unique column, so one row per passenger is kept only by addPassengerInfo
     * updating before it inserts.
     */
    private String CREATE_TABLE_INFO = "CREATE TABLE " + TABLE_PASSENGER_INFO + "(" + USER_ID + " TEXT,"+
                                                                                        FIRST_NAME + " TEXT," +
                                                                                        LAST_NAME + " TEXT," +
                                                                                        PHONE + " TEXT," +
                                                                                        COUNTRY_PCODE + " TEXT," +
                                                                                        FULL_PHONE + " TEXT," +
                                                                                        EMAIL + " TEXT," +
                                                                                        DATA_ENCODE + " TEXT," +
                                                                                        DEVICE_TOKEN + " TEXT," +
                                                                                        FLEET_ID + " TEXT," +
                                                                                        TIPS + " INTEGER," +
                                                                                        EDITED_PROFILE + " INTEGER)";
    //table credit card
    private static String TABLE_CREDIT_CARD = "credit_card";
    private String C_CARD_HOLDER = "c_cardHolder";
    private String C_CARD_MASK = "c_cardMask";
    private String C_EXPIRED_DATE = "c_expireddate";
    private String C_CVV = "c_cvv";
    private String C_POSTAL_CODE = "c_postalcode";
    private String C_QR_CODE_IMAGE_URL = "c_qrcodeImageUrl";
    private String C_ID = "c_braintreeId";
    private String C_CROSS_TOKEN = "c_braintreeCrossToken";
    private String C_LOCAL_FLEET_ID = "c_localFleetId";
    private String C_LOCAL_TOKEN = "c_braintreeLocalToken";
    private String C_CARD_TYPE = "c_cardType";
    private String C_PRIVATE_KEYS = "c_privateKeys";
    private String C_IS_DEFAULT = "c_default";
    private String C_TYPE = "type";
    private String C_GATEWAY = "gateway";
    /**
     * A row is a local card when c_braintreeLocalToken is non-empty and a cross-zone card when
     * c_braintreeCrossToken is non-empty; every group query and default update filters on these
     * two columns.
     */
    private String CREATE_TABLE_CREDIT_CARD = "CREATE TABLE " + TABLE_CREDIT_CARD + "(" + C_CARD_MASK + " TEXT," +
            C_CARD_HOLDER + " TEXT," +
            C_EXPIRED_DATE + " TEXT," +
            C_CVV + " TEXT," +
            C_POSTAL_CODE + " TEXT," +
            C_QR_CODE_IMAGE_URL + " TEXT," +
            C_ID + " TEXT," +
            C_CROSS_TOKEN + " TEXT," +
            C_LOCAL_FLEET_ID + " TEXT," +
            C_LOCAL_TOKEN + " TEXT," +
            C_CARD_TYPE + " TEXT," +
            C_PRIVATE_KEYS + " TEXT," +
            C_TYPE + " INTEGER," +
            C_GATEWAY + " TEXT," +
            C_IS_DEFAULT + " INTEGER)";

    /**
     * Storing this into instance makes getInstance hand the same helper back afterwards.
     */
    private UserInfoDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        instance = this;
    }
    /**
     * Synchronized so concurrent first calls build the singleton only once; the fleet helper and
     * preferences are filled only when still null.
     */
    public static synchronized UserInfoDB getInstance(Context context) {
        if(fleetInfoDB == null)
        {
            fleetInfoDB = FleetInfoDB.getInstance(context);
        }
        if(sharedPref == null)
            sharedPref = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        return instance == null ? new UserInfoDB(context) : instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //create table Passenger Info
        db.execSQL(CREATE_TABLE_INFO);
        //create table Credit Card
        db.execSQL(CREATE_TABLE_CREDIT_CARD);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database at version 11 lacks only the two phone columns on the passenger table.
        if(oldVersion == 11 && newVersion == 12)
        {
            String upgradeQuery = "ALTER TABLE "+TABLE_PASSENGER_INFO+" ADD COLUMN "+COUNTRY_PCODE+" TEXT";
            db.execSQL(upgradeQuery);
            upgradeQuery = "ALTER TABLE "+TABLE_PASSENGER_INFO+" ADD COLUMN "+FULL_PHONE+" TEXT";
            db.execSQL(upgradeQuery);
        }
        else if(oldVersion == 10 && newVersion == 12)
        {
            String upgradeQuery = "ALTER TABLE "+TABLE_PASSENGER_INFO+" ADD COLUMN "+COUNTRY_PCODE+" TEXT";
            db.execSQL(upgradeQuery);
            upgradeQuery = "ALTER TABLE "+TABLE_PASSENGER_INFO+" ADD COLUMN "+FULL_PHONE+" TEXT";
            db.execSQL(upgradeQuery);
            upgradeQuery = "ALTER TABLE "+TABLE_CREDIT_CARD+" ADD COLUMN "+C_TYPE+" INTEGER";
            db.execSQL(upgradeQuery);
            upgradeQuery = "ALTER TABLE "+TABLE_CREDIT_CARD+" ADD COLUMN "+C_GATEWAY+" TEXT";
            db.execSQL(upgradeQuery);
        }
        else {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PASSENGER_INFO);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CREDIT_CARD);
            onCreate(db);
        }
        //MIGRATE DATA -> format PHONE -> take number without countryCode
        if(oldVersion < 12)
        {
            String queryPassenger = "SELECT " + PHONE + " FROM " + TABLE_PASSENGER_INFO;

            if (!db.isOpen()) {
                SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
            }
            Cursor cursor = db.rawQuery(queryPassenger, null);

            // Only the first row's phone is parsed, and the resulting values are written to every
            // row by the unfiltered update.
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                try {
                    PhoneNumberUtil mPhoneNumberUtil = PhoneNumberUtil.getInstance();
                    // With a null region the number must start with "+" and a country code; for
                    // example "+14155550123" parses to country code 1 and national number
                    // 4155550123, so FULL_PHONE becomes "+14155550123".
                    Phonenumber.PhoneNumber p = mPhoneNumberUtil.parse(cursor.getString(0), null);

                    Country country = PhoneUtils.getCountryByCode(p, PsgActivity.getInstance());
                    values.put(COUNTRY_PCODE, country.getCountryISO());//country Iso
                    values.put(PHONE, p.getNationalNumber());
                    values.put(FULL_PHONE, "+" + p.getCountryCode() + p.getNationalNumber());
                    db.update(TABLE_PASSENGER_INFO,
                            values,
                            null,
                            null);
                } catch (Exception ex) {
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_PASSENGER_INFO);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_CREDIT_CARD);
                    onCreate(db);

                    RVSSettingDB.getInstance(PsgActivity.getInstance()).clear();
                }
            }
            cursor.close();
        }
    }

    /**
     * Reads the first passenger row by column name into a UserInfo, including the phone fields
     * added in version 12, and returns null when the table is empty.
     */
    public UserInfo getPassengerInfo(){
        UserInfo userInfo = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_PASSENGER_INFO;
        if(!db.isOpen())
        {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            userInfo = new UserInfo();
            userInfo.setPhoneFormat(new PhoneFormat(
                    cursor.getString(cursor.getColumnIndex(COUNTRY_PCODE)),//Country Iso
                    cursor.getString(cursor.getColumnIndex(PHONE)),
                    cursor.getString(cursor.getColumnIndex(FULL_PHONE))));

            userInfo.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
            userInfo.setLastName(cursor.getString(cursor.getColumnIndex(LAST_NAME)));
            userInfo.setFirstName(cursor.getString(cursor.getColumnIndex(FIRST_NAME)));
            userInfo.setAvatar(cursor.getString(cursor.getColumnIndex(DATA_ENCODE)));
            userInfo.setEmail(cursor.getString(cursor.getColumnIndex(EMAIL)));
            userInfo.setDeviceToken(cursor.getString(cursor.getColumnIndex(DEVICE_TOKEN)));
            userInfo.setFleetId(cursor.getString(cursor.getColumnIndex(FLEET_ID)));
            userInfo.setTips(cursor.getInt(cursor.getColumnIndex(TIPS)));
            // The stored 1 or 0 from addPassengerInfo is turned back into a boolean; any non-zero
            // value counts as true.
            userInfo.setEditedProfile(cursor.getInt(cursor.getColumnIndex(EDITED_PROFILE)) != 0);

            cursor.close();
        }
        else
        {
            cursor.close();
        }

        return userInfo;
    }

    /**
     * Unlike the other single-column getters, this returns an empty string rather than null when
     * no passenger row exists.
     */
    public String getDeviceToken(){
        SQLiteDatabase db = this.getReadableDatabase();
        String deviceToken = "";
        String query = "SELECT " + DEVICE_TOKEN + " FROM " + TABLE_PASSENGER_INFO;

        if(!db.isOpen())
        {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            deviceToken = cursor.getString(0);
        }
        cursor.close();
        return deviceToken;
    }

    /**
     * Returns the "+countrycode+number" value written by addPassengerInfo or by the migration, or
     * null when no row exists.
     */
    public String getFullPhone(){
        SQLiteDatabase db = this.getReadableDatabase();
        String fullPhone = null;
        String query = "SELECT " + FULL_PHONE + " FROM " + TABLE_PASSENGER_INFO;

        if(!db.isOpen())
        {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            fullPhone = cursor.getString(0);
        }
        cursor.close();
        return fullPhone;
    }

    /**
     * True as soon as any passenger row exists, even if its user id column is null.
     */
    public boolean isHaveUserData(){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " + USER_ID + " FROM " + TABLE_PASSENGER_INFO;

        if(!db.isOpen())
        {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(query, null);
        boolean result = false;
        if (cursor.moveToFirst()) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * getToken and getTokenCross call this and dereference the result, so they need a stored
     * non-null user id.
     */
    public synchronized String getUserId(){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " + USER_ID + " from " + TABLE_PASSENGER_INFO;

        if(!db.isOpen())
        {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        Cursor cursor = db.rawQuery(query, null);
        String id = null;
        if (cursor.moveToFirst()) {
            id = cursor.getString(0);
        }
        cursor.close();
        return id;
    }

    /**
     * Returns 0 both when no row exists and when the stored tip is 0, so callers cannot tell the
     * two apart.
     */
    public synchronized int getTip(){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " + TIPS + " from " + TABLE_PASSENGER_INFO;

        if(!db.isOpen())
        {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        Cursor cursor = db.rawQuery(query, null);
        int tip = 0;
        if (cursor.moveToFirst()) {
            tip = cursor.getInt(0);
            cursor.close();
        }
        else
        {
            cursor.close();
        }
        return tip;
    }

    public synchronized String getFleetId(){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " + FLEET_ID + " from " + TABLE_PASSENGER_INFO;

        if(!db.isOpen())
        {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        Cursor cursor = db.rawQuery(query, null);
        String id = null;
        if (cursor.moveToFirst()) {
            id = cursor.getString(0);
            cursor.close();
        }
        else
        {
            cursor.close();
        }
        return id;
    }

    public synchronized String getAvatar(){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " + DATA_ENCODE + " from " + TABLE_PASSENGER_INFO;

        if(!db.isOpen())
        {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        Cursor cursor = db.rawQuery(query, null);
        String avatar = null;
        if (cursor.moveToFirst()) {
            avatar = cursor.getString(0);
            cursor.close();
        }
        else
        {
            cursor.close();
        }
        return avatar;
    }

    public synchronized String getEmail(){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " + EMAIL + " from " + TABLE_PASSENGER_INFO;

        if(!db.isOpen())
        {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        Cursor cursor = db.rawQuery(query, null);
        String email = null;
        if (cursor.moveToFirst()) {
            email = cursor.getString(0);
            cursor.close();
        }
        else
        {
            cursor.close();
        }
        return email;
    }

    /**
     * Joins first and last name with one space; String.format prints a null part as "null", so a
     * first name "Ana" with no last name gives "Ana null". Returns null when no row exists.
     */
    public synchronized String getFullName(){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT "+FIRST_NAME+", "+LAST_NAME+" from " + TABLE_PASSENGER_INFO;

        if(!db.isOpen())
        {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        Cursor cursor = db.rawQuery(query, null);
        String fullName = null;
        if (cursor.moveToFirst()) {
            fullName = String.format("%s %s",cursor.getString(0),cursor.getString(1));
            cursor.close();
        }
        else
        {
            cursor.close();
        }
        return fullName;
    }

    /**
     * The map has the keys "userId" and "fleetId" only when a row exists; otherwise it is empty,
     * not null.
     */
    public synchronized HashMap<String,String> getUserIdAndFleetId(){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " + USER_ID +"," + FLEET_ID + " from " + TABLE_PASSENGER_INFO;

        if(!db.isOpen())
        {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        Cursor cursor = db.rawQuery(query, null);
        HashMap<String,String> userModel = new HashMap<>();
        if (cursor.moveToFirst()) {
            userModel.put("userId",cursor.getString(0));
            userModel.put("fleetId",cursor.getString(1));
        }
        cursor.close();
        return userModel;
    }
    /**
     * Upsert of the single passenger row followed by a full rebuild of the card table from the
     * user's card list; getPhoneFormat() must not be null.
     */
    public void addPassengerInfo(UserInfo user)
    {
        // Create and/or open the database for writing
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PHONE, user.getPhoneFormat().getNumber());
        values.put(COUNTRY_PCODE, user.getPhoneFormat().getCountry());
        values.put(FULL_PHONE, user.getPhoneFormat().getFull());
        values.put(USER_ID, user.getUserId());
        values.put(LAST_NAME, user.getLastName());
        values.put(FIRST_NAME, user.getFirstName());
        values.put(DATA_ENCODE, user.getAvatar());
        values.put(EMAIL, user.getEmail());
        // The device token column is left out when empty, so an update keeps the token already
        // stored and written by updateToken.
        if(!TextUtils.isEmpty(user.getDeviceToken()))
            values.put(DEVICE_TOKEN, user.getDeviceToken());
        values.put(FLEET_ID, user.getFleetId());
        values.put(TIPS, user.getTips());
        values.put(EDITED_PROFILE, user.isEditedProfile()?1:0);

        // The update matches every row; it returns 0 only when the table is empty, and only then
        // is a new row inserted, which keeps the table at one row.
        int result = db.update(TABLE_PASSENGER_INFO, values, null, null);
        if(result ==0) {
            db.insert(TABLE_PASSENGER_INFO, null, values);
        }
        // The user's card list is passed on directly and gets cash, prepaid and direct-billing
        // entries appended to it.
        addCreditCards(user.getCredits());
    }

    /**
     * Overwrites the device token of every passenger row; with an empty table nothing is written.
     */
    public void updateToken(String token ){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DEVICE_TOKEN, token);
        db.update(TABLE_PASSENGER_INFO,
                values,
                null,
                null);
    }

    /**
     * Changes only the editable profile fields, leaving phone, ids, fleet and device token as
     * stored.
     */
    public void updatePassengerInfo(UserInfo user ){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(EMAIL, user.getEmail());
        values.put(FIRST_NAME, user.getFirstName());
        values.put(DATA_ENCODE, user.getAvatar());
        values.put(LAST_NAME, user.getLastName());
        values.put(TIPS, user.getTips());
        values.put(EDITED_PROFILE, user.isEditedProfile()?1:0);
        db.update(TABLE_PASSENGER_INFO,
                values,
                null,
                null);
    }

    /**
     * Rebuilds the card table from the given list plus payment methods already stored in
     * FleetInfoDB, without checking whether each method is active, and returns the card id chosen
     * by processAddCard or null.
     */
    public String addCreditCards(List<CreditCard> creditCardList){
        SQLiteDatabase db = this.getWritableDatabase();
        String cardId = null;
        List<PaymentMethod> payment = fleetInfoDB.getListPaymentMethod();
        // The "1" clause deletes every row, so the table holds only the cards inserted below.
        db.delete(TABLE_CREDIT_CARD,"1", null);
        if(payment!= null && !payment.isEmpty())
        {
            for (PaymentMethod paymentMethod:payment) {
                // Only the three types handled here add an entry; any other payment type adds
                // nothing. The entries are appended to the caller's list.
                switch (paymentMethod.getType()){
                    case "prepaid":
                        creditCardList.add(getPrePaid(paymentMethod.getBalance()));
                        break;
                    case "cash":
                        creditCardList.add(getCash());
                        break;
                    case "directBilling":
                        creditCardList.add(getDirectBilling(paymentMethod.getCorporateName()));
                        break;
                }
            }
        }
        if(!creditCardList.isEmpty()){
            cardId = processAddCard(creditCardList, db);
        }
        return cardId;
    }

    /**
     * Same rebuild as the other overload, except that the given payment methods are saved into
     * FleetInfoDB first and inactive ones add no entry.
     */
    public String addCreditCards(List<CreditCard> creditCardList, List<PaymentMethod> payment){
        SQLiteDatabase db = this.getWritableDatabase();
        String cardId = null;
        db.delete(TABLE_CREDIT_CARD,"1", null);
        if(payment!= null && !payment.isEmpty())
        {
            fleetInfoDB.addPaymentMethods(payment);
            for (PaymentMethod paymentMethod:payment) {
                if(paymentMethod.isActive()) {
                    switch (paymentMethod.getType()) {
                        case "prepaid":
                            creditCardList.add(getPrePaid(paymentMethod.getBalance()));
                            break;
                        case "cash":
                            creditCardList.add(getCash());
                            break;
                        case "directBilling":
                            creditCardList.add(getDirectBilling(paymentMethod.getCorporateName()));
                            break;
                    }
                }
            }
        }
        if(!creditCardList.isEmpty()){
            cardId = processAddCard(creditCardList, db);
        }
        return cardId;
    }

    /**
     * Inserts each card, marking as default the card whose token matches the one remembered for
     * this user, then gives each group a default if none matched, and returns the id of the last
     * card chosen as default.
     */
    private String processAddCard(List<CreditCard> creditCardList, SQLiteDatabase db){
        String token = getToken();
        String tokenCross = getTokenCross();
        String cardId = null;
        boolean hasDefault = false;
        boolean hasDefaultCross = false;

        for(CreditCard creditCard:creditCardList)
        {
            // A cross-zone card must carry a non-null cross token here, because equals is called
            // on it; a null remembered cross token simply matches nothing.
            if(creditCard.isCrossZone())
            {
                if(creditCard.getCrossToken().equals(tokenCross))
                {
                    hasDefaultCross = true;
                    cardId = creditCard.getId();
                    creditCard.setDefault(true);
                }
            }
            else
            {
                if(!TextUtils.isEmpty(creditCard.getLocalToken()) && creditCard.getLocalToken().equals(token))
                {
                    hasDefault = true;
                    cardId = creditCard.getId();
                    creditCard.setDefault(true);
                }
            }
            // The default flag is set on the card before its values are built, so the matching row
            // is inserted already marked.
            ContentValues values = getContentValues(creditCard);
            db.insert(TABLE_CREDIT_CARD, null, values);
        }
        // With no remembered local default, the first non-cross card in list order becomes the
        // default; for example, a saved token that belonged to a removed card leaves hasDefault
        // false and the first local card is picked.
        if(!hasDefault)
        {
            for(CreditCard creditCard:creditCardList)
            {
                if(!creditCard.isCrossZone())
                {
                    cardId = creditCard.getId();
                    // This runs after all inserts, so the update can find the row by its local
                    // token, clears the flag on the other local-only rows and saves the token to
                    // preferences.
                    updateCreditCardDefault(creditCard.getLocalToken());
                    break;
                }
            }
        }
        // Same rule for cross-zone cards; because this runs last, a cross card's id overwrites
        // cardId set by the local step.
        if(!hasDefaultCross)
        {
            for(CreditCard creditCard:creditCardList)
            {
                if(creditCard.isCrossZone())
                {
                    cardId = creditCard.getId();
                    updateCreditCardDefaultCross(creditCard.getCrossToken());
                    break;
                }
            }
        }
        return cardId;
    }

    /**
     * The local token equals the type name, so the local-token updates, edits and deletes can
     * address this entry; no id is set, so a default picked from it yields a null cardId.
     */
    private CreditCard getCash(){
        CreditCard cash = new CreditCard();
        cash.setLocalToken("cash");
        cash.setCardType("cash");
        cash.setType(CreditCard.CASH);
        return cash;
    }

    /**
     * The card mask holds the balance formatted for the fleet's currency, so the entry displays
     * the prepaid amount.
     */
    private CreditCard getPrePaid(double balance){
        CreditCard prePaid = new CreditCard();
        prePaid.setLocalToken("prepaid");
        prePaid.setCardType("prepaid");
        prePaid.setType(CreditCard.PRE_PAID);
        prePaid.setCardMask(NumberUtils.roundNumber(fleetInfoDB.getCurrencyISO(),balance));
        return prePaid;
    }

    /**
     * The corporate name goes into the card mask field for display.
     */
    private CreditCard getDirectBilling(String corporateName){
        CreditCard directBilling = new CreditCard();
        directBilling.setLocalToken("directBilling");
        directBilling.setCardType("directBilling");
        directBilling.setType(CreditCard.DIRECT_BILLING);
        directBilling.setCardMask(corporateName);
        return directBilling;
    }

    /**
     * The user id is saved next to the token so getToken can ignore a token remembered for a
     * different user; apply writes asynchronously.
     */
    private void updateDefaults(String token )
    {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("token", token);
        editor.putString("userId", getUserId());
        editor.apply();
    }

    private void updateDefaultsCross(String token )
    {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("tokenCross", token);
        editor.putString("userId", getUserId());
        editor.apply();
    }


    /**
     * Returns the remembered local default token only when it was saved for the current user id,
     * otherwise null, which processAddCard treats as no remembered default.
     */
    private String getToken()
    {
        String userId = sharedPref.getString("userId", null);
        String token = null;
        if(getUserId().equals(userId))
            token = sharedPref.getString("token",null);
        return token;
    }

    private String getTokenCross()
    {
        String userId = sharedPref.getString("userId", null);
        String tokenCross = null;
        if(getUserId().equals(userId))
            tokenCross = sharedPref.getString("tokenCross",null);
        return tokenCross;
    }

    /**
     * True when at least one row in the local or cross group is flagged default; the group is
     * chosen by which token column is non-empty.
     */
    private boolean isHasDefault(boolean isCross)
    {
        boolean isDefault;
        SQLiteDatabase db = this.getReadableDatabase();

        String tokenSearch = isCross? C_CROSS_TOKEN : C_LOCAL_TOKEN;
        String query = "select * from "+TABLE_CREDIT_CARD+" where "+C_IS_DEFAULT+"=1" +
                " and "+tokenSearch+" IS NOT NULL and "+tokenSearch+"!=''" ;

        if(!db.isOpen())
        {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        Cursor cursor = db.rawQuery(query, null);
        isDefault = cursor.moveToFirst();
        cursor.close();

        return isDefault;
    }

    /**
     * Inserts one card and makes it the default only when its group has none yet, also remembering
     * its token; returns whether it became the default. Existing defaults are never cleared here.
     */
    public boolean addCreditCard(CreditCard creditCard){
        boolean isDefault = false;
        // Create and/or open the database for writing
        SQLiteDatabase db = this.getWritableDatabase();
        if(!isHasDefault(creditCard.isCrossZone()))
        {
            isDefault = true;
            creditCard.setDefault(true);
            if(creditCard.isCrossZone())
                updateDefaultsCross(creditCard.getCrossToken());
            else
                updateDefaults(creditCard.getLocalToken());
        }

        ContentValues values = getContentValues(creditCard);
        // Inserting Row
        db.insert(TABLE_CREDIT_CARD, null, values);
        return isDefault;
    }

    /**
     * Maps every card column for insert or update; the default flag is stored as 1 or 0 and read
     * back by getCreditCardFromCursor.
     */
    private ContentValues getContentValues(CreditCard creditCard)
    {
        ContentValues values = new ContentValues();
        values.put(C_CARD_MASK, creditCard.getCardMask());
        values.put(C_CARD_HOLDER, creditCard.getCardHolder());
        values.put(C_EXPIRED_DATE, creditCard.getExpiredDate());
        values.put(C_CVV, creditCard.getCvv());
        values.put(C_POSTAL_CODE, creditCard.getPostalCode());
        values.put(C_QR_CODE_IMAGE_URL, creditCard.getQrcodeImageUrl());
        values.put(C_ID, creditCard.getId());
        values.put(C_CROSS_TOKEN, creditCard.getCrossToken());
        values.put(C_LOCAL_FLEET_ID, creditCard.getLocalFleetId());
        values.put(C_LOCAL_TOKEN, creditCard.getLocalToken());
        values.put(C_CARD_TYPE, creditCard.getCardType());
        values.put(C_PRIVATE_KEYS, creditCard.getPrivateKeys());
        values.put(C_IS_DEFAULT, creditCard.isDefault() ? 1 : 0);
        values.put(C_GATEWAY, creditCard.getGateway());
        values.put(C_TYPE, creditCard.getType());
        return values;
    }

    /**
     * Returns the cards whose local or cross token is non-empty, or null rather than an empty list
     * when none match. A card carrying both tokens appears in both lists.
     */
    public List<CreditCard> getCreditCards(boolean isCross){
        List<CreditCard> creditCards = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String tokenSearch = isCross? C_CROSS_TOKEN : C_LOCAL_TOKEN;
        String query = "SELECT * FROM " + TABLE_CREDIT_CARD + " where " +
                tokenSearch +" IS NOT NULL and "+tokenSearch+"!=''";

        if(!db.isOpen())
        {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst())
        {
            creditCards = new ArrayList<>();
            // moveToFirst has already placed the cursor on the first row, so each loop reads the
            // current row before moving on.
            while (!cursor.isAfterLast())
            {
                CreditCard creditCard = getCreditCardFromCursor(cursor);
                creditCards.add(creditCard);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return creditCards;
    }

    // Returns true when at least one matching card is stored
    public boolean hasCard(boolean isCross){
        SQLiteDatabase db = this.getWritableDatabase();
        boolean hasCard = false;
        String tokenSearch = isCross? C_CROSS_TOKEN : C_LOCAL_TOKEN;
        String count = "SELECT count(*) FROM "  + TABLE_CREDIT_CARD +" WHERE "+
                tokenSearch +" IS NOT NULL and "+tokenSearch+"!=''";
        Cursor cursor   = db.rawQuery(count, null);

        if(cursor.moveToFirst()) {
            hasCard = cursor.getInt(0) > 0;
        }
        cursor.close();
        return hasCard;
    }
    /**
     * Reads the row the cursor is on by column name; the caller positions the cursor and closes
     * it.
     */
    private CreditCard getCreditCardFromCursor(Cursor cursor)
    {
        CreditCard creditCard = new CreditCard();
        creditCard.setCardMask(cursor.getString(cursor.getColumnIndex(C_CARD_MASK)));
        creditCard.setCardHolder(cursor.getString(cursor.getColumnIndex(C_CARD_HOLDER)));
        creditCard.setExpiredDate(cursor.getString(cursor.getColumnIndex(C_EXPIRED_DATE)));
        creditCard.setCvv(cursor.getString(cursor.getColumnIndex(C_CVV)));
        creditCard.setPostalCode(cursor.getString(cursor.getColumnIndex(C_POSTAL_CODE)));
        creditCard.setQrcodeImageUrl(cursor.getString(cursor.getColumnIndex(C_QR_CODE_IMAGE_URL)));
        creditCard.setId(cursor.getString(cursor.getColumnIndex(C_ID)));
        creditCard.setCrossToken(cursor.getString(cursor.getColumnIndex(C_CROSS_TOKEN)));
        creditCard.setLocalFleetId(cursor.getString(cursor.getColumnIndex(C_LOCAL_FLEET_ID)));
        creditCard.setLocalToken(cursor.getString(cursor.getColumnIndex(C_LOCAL_TOKEN)));
        creditCard.setCardType(cursor.getString(cursor.getColumnIndex(C_CARD_TYPE)));
        creditCard.setPrivateKeys(cursor.getString(cursor.getColumnIndex(C_PRIVATE_KEYS)));
        creditCard.setDefault(cursor.getInt(cursor.getColumnIndex(C_IS_DEFAULT)) != 0);
        creditCard.setType(cursor.getInt(cursor.getColumnIndex(C_TYPE)));
        creditCard.setGateway(cursor.getString(cursor.getColumnIndex(C_GATEWAY)));
        return creditCard;
    }

    /**
     * Returns the first default-flagged card of the chosen group, or null when the group has no
     * default.
     */
    public CreditCard getCreditCardDefault(boolean isCross) {
        SQLiteDatabase db = this.getReadableDatabase();
        CreditCard creditCard = null;
        String tokenSearch = isCross? C_CROSS_TOKEN : C_LOCAL_TOKEN;
        String query = "select * from "+TABLE_CREDIT_CARD+" where "+C_IS_DEFAULT+"=1" +
                " and "+tokenSearch+" IS NOT NULL and "+tokenSearch+"!=''";
        if(!db.isOpen())
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst())
        {
            creditCard = getCreditCardFromCursor(cursor);
            cursor.close();
        }
        else
        {
            cursor.close();
        }
        return creditCard;
    }

    /**
     * Overwrites every column of the rows sharing this card's local token; String.valueOf turns a
     * null token into the text "null", which matches only a token stored as that text.
     */
    public void editCreditCard(CreditCard creditCard)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = getContentValues(creditCard);
        db.update(TABLE_CREDIT_CARD, values, C_LOCAL_TOKEN+"=?",
                new String[]{String.valueOf(creditCard.getLocalToken())});
    }

    /**
     * Removes the cards with this local token; if the removed card was the default, the row with
     * topLocalToken is flagged default and that token is remembered. Other rows keep their flags.
     */
    public void deleteCreditCard(CreditCard creditCard, String topLocalToken)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CREDIT_CARD,C_LOCAL_TOKEN+"=?",
                new String[]{String.valueOf(creditCard.getLocalToken())});
        if(creditCard.isDefault())
        {
            ContentValues values = new ContentValues();
            values.put(C_IS_DEFAULT,1);
            db.update(TABLE_CREDIT_CARD,values, C_LOCAL_TOKEN+"=?",
                    new String[]{String.valueOf(topLocalToken)});
            updateDefaults(topLocalToken);
        }
    }

    /**
     * Flags the card with this local token, then clears the flag on every other row that has no
     * cross token, so cross-zone defaults stay untouched; the token is then saved to preferences.
     */
    public void updateCreditCardDefault(String localToken) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(C_IS_DEFAULT, 1);
        //make default for a new card
        db.update(TABLE_CREDIT_CARD, values, C_LOCAL_TOKEN+"=?", new String[]{String.valueOf(localToken)});
        values.put(C_IS_DEFAULT, 0);
        db.update(TABLE_CREDIT_CARD, values, C_LOCAL_TOKEN+"!=? and ("+C_CROSS_TOKEN+" IS NULL" +
                " OR "+C_CROSS_TOKEN+"=='')", new String[]{String.valueOf(localToken)});
        updateDefaults(localToken);
    }

    /**
     * Mirror of updateCreditCardDefault for the cross group: rows without a local token lose their
     * flag and the cross token is remembered.
     */
    public void updateCreditCardDefaultCross(String crossToken) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(C_IS_DEFAULT, 1);
        //make default for a new card
        db.update(TABLE_CREDIT_CARD, values, C_CROSS_TOKEN+"=?", new String[]{String.valueOf(crossToken)});
        values.put(C_IS_DEFAULT, 0);
        db.update(TABLE_CREDIT_CARD, values, C_CROSS_TOKEN+"!=? and ("+C_LOCAL_TOKEN+" IS NULL" +
                " OR "+C_LOCAL_TOKEN+"=='')", new String[]{String.valueOf(crossToken)});
        updateDefaultsCross(crossToken);
    }

    /**
     * Empties both tables but leaves the remembered default tokens in preferences, which getToken
     * ignores once the stored user id no longer matches.
     */
    public void clear(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_PASSENGER_INFO,"1", null);
        db.delete(TABLE_CREDIT_CARD,"1", null);
    }
}
