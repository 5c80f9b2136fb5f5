/*
 * Reacts to booking events pushed by the server. Most handlers read the booking id from the JSON
 * payload, load the stored Book from BookDB, update or delete it, and push a localized
 * notification through QUpNotificationManager. A handler that finds no stored booking does
 * nothing. A JSONException from a missing or mistyped field is printed and ends the handler, which
 * may happen after the database has already been changed. Pre-booked jobs get a device calendar
 * event with an alert reminder through addRemind, and deleteRemind later finds that event by the
 * same localized title built from the booking id.
 */
package com.mivitra.taxi.client.core.service;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.database.RVSSettingDB;
import com.mivitra.taxi.client.core.model.Inbox;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.core.util.DateUtils;
import com.mivitra.taxi.client.core.util.NumberUtils;
import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and keep no state of their own; storage goes through
 * BookDB.getInstance(context) on every call.
 */
public class HandleServerAction {

    /**
     * Both the message and the re-dispatch flag are worked out from the stored status before the
     * payload's status overwrites it, so moving the status update earlier would change both
     * results.
     */
    public static void onAcceptJob(JSONObject bookInfo, int timePreRemind, Context context, QUpNotificationManager notificationManager) {
        try {
            String bookId = bookInfo.getString("bookId");
            Book book = BookDB.getInstance(context).getBooking(bookId);
            if (book != null) {
                String message = context.getString(R.string.booking_accepted);
                // A booking that was already confirmed, confirmed-pre or arrived is being accepted
                // again, so it gets the re-accepted text instead of the first-accept text.
                if (book.getStatus() == Book.CONFIRM || book.getStatus() == Book.CONFIRM_PRE || book.getStatus() == Book.ARRIVED) {
                    message = context.getString(R.string.booking_re_accepted);
                }
                //update driver info
                if (bookInfo.has("drvInfo")) {
                    // Every getString below is required, and any missing driver field throws
                    // before the booking is written back.
                    JSONObject driverInfo = bookInfo.getJSONObject("drvInfo");
                    book.setLiked(driverInfo.getString("liked"));
                    book.setPlateNumber(driverInfo.getString("plateNumber"));
                    book.setDriverFirstName(driverInfo.getString("firstName"));
                    book.setDriverLastName(driverInfo.getString("lastName"));
                    // The current time in milliseconds is appended, so the stored avatar string
                    // differs on each accept; "pic.png" becomes "pic.png?&amp;" followed by that
                    // millisecond count.
                    book.setDriverAvatar(driverInfo.getString("avatar") + "?&amp;" + System.currentTimeMillis());
                    book.setDriverPhone(driverInfo.getString("phone"));
                    book.setVehicleAvatar(driverInfo.getString("vehicleAvatar"));
                    book.setVehicleMakeName(driverInfo.getString("vehicleMakeName"));
                    book.setVehicleModelName(driverInfo.getString("vehicleModelName"));
                    if (driverInfo.has("fleetId"))
                        book.setFleetId(driverInfo.getString("fleetId"));
                    if (driverInfo.has("userId"))
                        book.setDriverUserId(driverInfo.getString("userId"));
                    if (driverInfo.has("vhcId"))
                        book.setVhcId(driverInfo.getString("vhcId"));
                }
                if (bookInfo.has("currencySymbol")) {
                    book.setCurrencySymbol(bookInfo.getString("currencySymbol"));
                }
                if (bookInfo.has("token")) {
                    book.setToken(bookInfo.getString("token"));
                }
                if (bookInfo.has("currencyISO")) {
                    book.setCurrencyISO(bookInfo.getString("currencyISO"));
                }
                // The reminder is added only when the stored status is PRE, and it is checked
                // before the payload's status replaces it.
                if (book.getStatus() == Book.PRE)
                    addRemind(context, timePreRemind, book);

                //check the job accepted is re-dispatch, re-accepted or not
                boolean isReDispatchRequest = true;
                // The flag stays true only when the stored status is CONFIRM or ARRIVED; any other
                // prior status clears it.
                if (book.getStatus() != Book.CONFIRM && book.getStatus() != Book.ARRIVED)
                    isReDispatchRequest = false;

                // From here on getStatus returns the server's new status, which the REMOVE_ADD
                // check below compares against CONFIRM_PRE.
                book.setStatus(bookInfo.getString("status"));
                BookDB.getInstance(context).updateBookRequest(book);

                //check to update UI if the job accepted is re-dispatch, re-accepted
                if (isReDispatchRequest && book.getStatus() == Book.CONFIRM_PRE)
                    book.setUpdateStatus(Book.REMOVE_ADD);

                //push notification
                notificationManager.pushNotificationBook(book, message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The booking row and its calendar event are removed before the receipt is parsed, so a bad
     * ticketDetail or charge field leaves the booking deleted with no notification sent.
     */
    public static void onNoShowJob(JSONObject bookInfo, Context context, QUpNotificationManager notificationManager) {
        try {
            String bookId = bookInfo.getString("bookId");
            Book book = BookDB.getInstance(context).getBooking(bookId);
            if (book != null) {
                //delete booking
                BookDB.getInstance(context).deleteBooking(bookId);
                deleteRemind(context, bookId);

                Gson gson = new Gson();
                // ticketDetail holds a JSON string that Gson turns into a Receipt.
                Receipt receipt = gson.fromJson(bookInfo.getString("ticketDetail"), Receipt.class);

                String message = context.getString(R.string.inform_no_show);
                // When the driver charged for the no-show, the receipt total is rounded for its
                // currency and placed in the message.
                if (bookInfo.getBoolean("charge")) {
                    String total = NumberUtils.roundNumber(receipt.getCurrencyISO(), receipt.getTotal());
                    message  = context.getString(R.string.inform_no_show_charged, total);
                }
                receipt.setPaidBy("No show");
                notificationManager.pushNotificationReceipt(receipt, message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The status is set to ARRIVED both on the in-memory book passed to the notification and in
     * the stored row.
     */
    public static void onArrived(JSONObject bookInfo, Context context, QUpNotificationManager notificationManager) {
        try {
            String bookId = bookInfo.getString("bookId");
            Book book = BookDB.getInstance(context).getBooking(bookId);
            if (book != null) {
                book.setStatus(Book.ARRIVED);
                BookDB.getInstance(context).updateStatus(book.getBookId(), Book.ARRIVED);
                String message = context.getString(R.string.booking_arrived);

                notificationManager.pushNotificationBook(book, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A notification is pushed whatever the stored status is, but only a PRE booking is reset to
     * PENDING.
     */
    public static void onNoDriver(JSONObject bookInfo, Context context, QUpNotificationManager notificationManager) {
        try {
            String bookId = bookInfo.getString("bookId");
            Book book = BookDB.getInstance(context).getBooking(bookId);
            if (book != null) {
                //if status = 4, it will change to dispatch again
                if (book.getStatus() == Book.PRE) {
                    book.setStatus(Book.PENDING);
                    //update Book DB
                    BookDB.getInstance(context).updateBook(book);
                    // This flag is set after updateBook, so it travels only with the object handed
                    // to the notification manager in this call.
                    book.setUpdateStatus(Book.REMOVE_ADD);
                }

                String message = context.getString(R.string.try_dispatch);
                notificationManager.pushNotificationBook(book, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored booking is left untouched; only a receipt notification built from the payload's
     * ticket is pushed.
     */
    public static void onCompleteJob(JSONObject bookInfo, Context context, QUpNotificationManager notificationManager, boolean isLocalPush) {
        try {
            String message = context.getString(R.string.success_payment);
            if (bookInfo.has("paymentBy")) {
                int paymentBy = bookInfo.getInt("paymentBy");
                // paymentBy 0 selects the card-payment text; any other value, or an absent field,
                // keeps the generic success text.
                if (paymentBy == 0)
                    message = context.getString(R.string.success_payment_cc);
            }
            // A missing ticket throws here, so no notification is pushed.
            JSONObject ticket = bookInfo.getJSONObject("ticket");
            // the ticket must carry a bookId, otherwise no notification is pushed
            ticket.getString("bookId");

            notificationManager.pushNotificationReceiptComplete(message, isLocalPush, ticket);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The app name is formatted into the new-inbox text, and the stored inbox counter is updated
     * before the notification goes out.
     */
    public static void onNewInbox(Object data, Context context, QUpNotificationManager notificationManager) {
        String mes = String.format(context.getString(R.string.new_inbox), context.getString(R.string.app_name));
        Gson gson = new Gson();
        Inbox inbox = gson.fromJson(data.toString(), Inbox.class);
        RVSSettingDB.getInstance(context).updateInboxNumber(true);

        notificationManager.pushNotificationNewInbox(inbox, mes);
    }

    /**
     * canceller is read before the booking lookup, so a payload without it is dropped even when
     * the booking exists.
     */
    public static void onCancelJob(JSONObject bookInfo, Context context, QUpNotificationManager notificationManager) {
        try {
            String bookId = bookInfo.getString("bookId");
            String canceller = bookInfo.getString("canceller");
            Book book = BookDB.getInstance(context).getBooking(bookId);
            if (book != null) {
                //delete booking
                BookDB.getInstance(context).deleteBooking(bookId);

                Gson gson = new Gson();
                Receipt receipt = gson.fromJson(bookInfo.getString("ticketDetail"), Receipt.class);
                // The booking is assumed to have a pickup, while the destination is optional and
                // copied only when present.
                receipt.setPickup(book.getPickup().getAddress());
                if (book.getDestination() != null) {
                    receipt.setDestination(book.getDestination().getAddress());
                }

                // Names are joined with a space, e.g. "Ann" and "Lee" give "Ann Lee"; the value
                // stays null when both are empty.
                String driverName = null;
                if (!TextUtils.isEmpty(book.getDriverFirstName())) {
                    driverName = book.getDriverFirstName();
                }
                if (!TextUtils.isEmpty(book.getDriverLastName())) {
                    driverName = driverName == null ? book.getDriverLastName() : driverName + " " + book.getDriverLastName();
                }
                receipt.setDriverName(driverName);

                String message = null;
                // A "CC" canceller gets the operator text with no charge handling; any other value
                // is treated as a driver cancellation.
                if (canceller != null && canceller.equals("CC")) {
                    receipt.setPaidBy("Canceled by CC");
                    message = context.getString(R.string.operator_cancel_request);
                } else {
                    receipt.setPaidBy("Canceled by driver");
                    if (bookInfo.getBoolean("charge")) {
                        // With a total of 20 and a techFee of 2, subTotal and fare both become 18,
                        // while the message still shows the full total of 20.
                        receipt.setTechFee(bookInfo.getDouble("techFee"));
                        receipt.setSubTotal(receipt.getTotal() - receipt.getTechFee());
                        receipt.setFare(receipt.getTotal() - receipt.getTechFee());

                        message = context.getString(R.string.inform_cancel_charged, NumberUtils.roundNumber(receipt.getCurrencyISO(), receipt.getTotal()));
                    } else
                        message = context.getString(R.string.inform_job_cancel);
                }

                // The calendar event is removed only after the receipt has been built, so an
                // earlier JSONException leaves the event in place even though the booking row is
                // already deleted.
                deleteRemind(context, bookId);

                notificationManager.pushNotificationReceipt(receipt, message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The booking and its reminder are removed, and the user is sent to the home screen with a
     * message instead of a receipt.
     */
    public static void onIncident(JSONObject bookInfo, Context context, QUpNotificationManager notificationManager) {
        try {
            String bookId = bookInfo.getString("bookId");
            Book book = BookDB.getInstance(context).getBooking(bookId);
            if (book != null) {
                //delete booking
                BookDB.getInstance(context).deleteBooking(bookId);
                deleteRemind(context, bookId);

                String message = context.getString(R.string.receipt_complete_without_payment);
                notificationManager.pushNotificationToHome(book, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * dt is required, while request and time are optional; each booking field is overwritten only
     * when its key is present, and every other field keeps its stored value.
     */
    public static void onEditBookCC(JSONObject bookInfo, Context context, QUpNotificationManager notificationManager) {
        try {
            String bookId = bookInfo.getString("bookId");
            Book book = BookDB.getInstance(context).getBooking(bookId);
            if (book != null) {
                JSONObject dt = bookInfo.getJSONObject("dt");
                if (dt.has("request")) {
                    JSONObject request = dt.getJSONObject("request");
                    if (request.has("destination")) {
                        BookingLocation destination = new Gson().fromJson(request.getJSONObject("destination").toString(), BookingLocation.class);
                        book.setDestination(destination);
                    }
                    if (request.has("pickup")) {
                        BookingLocation pickup = new Gson().fromJson(request.getJSONObject("pickup").toString(), BookingLocation.class);
                        book.setPickup(pickup);
                    }

                    if (request.has("vehicleTypeRequest"))
                        book.setVehicleTypeRequest(request.getString("vehicleTypeRequest"));

                    if (request.has("note"))
                        book.setNote(request.getString("note"));

                    // The inner catch keeps a vehicleType that is not an array from aborting the
                    // rest of the edit, because getJSONArray would otherwise throw out of the
                    // whole handler.
                    try {
                        if (request.has("vehicleType") && request.get("vehicleType") != null) {
                            JSONArray elements = request.getJSONArray("vehicleType");
                            book.setVehicleType(elements.toString());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (dt.has("time")) {
                    JSONObject time = dt.getJSONObject("time");
                    if (time.has("pickUpTime"))
                        book.setPickUpTime(time.getString("pickUpTime"));
                }

                //update Book DB
                BookDB.getInstance(context).updateBook(book);

                // The booking id is formatted into the message so the user sees which booking the
                // operator changed.
                String message = context.getString(R.string.edit_booking_by_cc, bookId);
                notificationManager.pushNotificationBook(book, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * handle update reservation booking does not show notification
     *
     * @param bookInfo
     * @param context
     */
    public static void onUpdateBookReservation(JSONObject bookInfo, Context context) {
        // Merges the same request and time fields as onEditBookCC, except vehicleType, and returns
        // once the booking is saved.
        try {
            String bookId = bookInfo.getString("bookId");
            Book book = BookDB.getInstance(context).getBooking(bookId);
            if (book != null) {
                JSONObject dt = bookInfo.getJSONObject("dt");
                if (dt.has("request")) {
                    JSONObject request = dt.getJSONObject("request");
                    if (request.has("destination")) {
                        BookingLocation destination = new Gson().fromJson(request.getJSONObject("destination").toString(), BookingLocation.class);
                        book.setDestination(destination);
                    }
                    if (request.has("pickup")) {
                        BookingLocation pickup = new Gson().fromJson(request.getJSONObject("pickup").toString(), BookingLocation.class);
                        book.setPickup(pickup);
                    }

                    if (request.has("vehicleTypeRequest"))
                        book.setVehicleTypeRequest(request.getString("vehicleTypeRequest"));

                    if (request.has("note"))
                        book.setNote(request.getString("note"));
                }

                if (dt.has("time")) {
                    JSONObject time = dt.getJSONObject("time");
                    if (time.has("pickUpTime"))
                        book.setPickUpTime(time.getString("pickUpTime"));
                }

                //update Book DB
                BookDB.getInstance(context).updateBook(book);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored row and the in-memory book both move to CONFIRM, and the pre-booking calendar
     * event is removed.
     */
    public static void onStartTrips(JSONObject bookInfo, Context context, QUpNotificationManager notificationManager) {
        try {
            String bookId = bookInfo.getString("bookId");
            Book book = BookDB.getInstance(context).getBooking(bookId);
            if (book != null) {
                String message = context.getString(R.string.booking_started);
                BookDB.getInstance(context).updateStatus(book.getBookId(), Book.CONFIRM);
                book.setStatus(Book.CONFIRM);
                deleteRemind(context, book.getBookId());

                book.setUpdateStatus(Book.REMOVE_ADD);
                notificationManager.pushNotificationBook(book, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a zero-length busy event on calendar ID 1 that starts at the pickup time and is
     * titled from the booking id, then attaches an alert reminder to it.
     */
    public static void addRemind(Context context, int timePreRemind, Book book) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        // DTSTART needs epoch milliseconds, so the pickup time string is parsed into a Date first.
        values.put(CalendarContract.Events.DTSTART, DateUtils.parseDateGTM(book.getPickUpTime()).getTime());
        values.put(CalendarContract.Events.TITLE, context.getString(R.string.title_reminder, book.getBookId()));
        values.put(CalendarContract.Events.DESCRIPTION, book.getNote());
        values.put(CalendarContract.Events.EVENT_LOCATION, book.getPickup().getAddress());
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        values.put(CalendarContract.Events.DURATION, "+P0H");
        values.put(CalendarContract.Events.HAS_ALARM, true);

        // Without WRITE_CALENDAR permission nothing is written and the method returns without any
        // error.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);

            // get the event ID that is the last element in the Uri
            if (uri != null) {
                try {
                    // The last segment of the returned content URI is the new event's row id; a
                    // parse or insert failure is swallowed, which leaves the event without a
                    // reminder.
                    long eventID = Long.parseLong(uri.getLastPathSegment());

                    ContentValues reminderValues = new ContentValues();
                    reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventID);
                    reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                    // The alert fires timePreRemind minutes before DTSTART.
                    reminderValues.put(CalendarContract.Reminders.MINUTES, timePreRemind);
                    cr.insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Finds the event by an exact match on its title, so the title has to equal the string
     * addRemind built for the same booking id; a change of app language in between makes the
     * titles differ and nothing is found.
     */
    public static void deleteRemind(Context context, String bookId) {
        String[] EVENT_PROJECTION = new String[]{
                BaseColumns._ID
        };
        ContentResolver cr = context.getContentResolver();
        Uri uri = CalendarContract.Events.CONTENT_URI;
        String selection = "((" + CalendarContract.Events.TITLE + " = ?))";

        String[] selectionArgs = new String[]{context.getString(R.string.title_reminder, bookId)};
        // The query needs READ_CALENDAR; without it the method returns and leaves any event in
        // place.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            Cursor cur = cr.query(uri, EVENT_PROJECTION, selection, selectionArgs, null);

            if (cur != null) {
                try {
                    // only the first matching reminder event is deleted
                    if (cur.moveToFirst()) {
                        // The event's _ID column is appended to the events URI to address that
                        // single row for deletion.
                        long id = cur.getLong(cur.getColumnIndex(BaseColumns._ID));
                        Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);

                        context.getContentResolver().delete(deleteUri, null, null);
                    }
                } finally {
                    // The cursor is closed in finally, even when the delete throws.
                    cur.close();
                }
            }
        }
    }
}
