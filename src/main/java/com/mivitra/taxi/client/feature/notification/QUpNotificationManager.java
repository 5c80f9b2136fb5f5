/*
 * Turns booking, receipt, inbox and chat updates into system notifications, and first posts
 * matching events on the Otto bus so subscribers can refresh. Each public method builds an Intent
 * for the screen tied to that item and hands it to pushNotification, which marks it as coming from
 * a notification, wraps it in a PendingIntent and shows it under one shared tag. Every context
 * used comes from getContext. The receipt-complete path also writes to the local databases and may
 * open its screen directly instead of notifying.
 */
package com.mivitra.taxi.client.feature.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.AndroidRuntimeException;

import com.google.gson.Gson;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.FragmentEvent;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.database.ReceiptDB;
import com.mivitra.taxi.client.core.model.Inbox;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.feature.inbox.event.InboxEvent;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.client.feature.mybook.MessagesActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;
import com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity;
import com.mivitra.taxi.client.feature.trip.event.FinishEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateBookEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateReceiptEvent;
import com.mivitra.taxi.library.util.DeviceUtils;
import com.mivitra.taxi.library.util.Log;
import com.squareup.otto.Bus;

import org.json.JSONException;
import org.json.JSONObject;

public class QUpNotificationManager {

    public final static String TAG = "direct_tag";
    public final static String IS_FROM_NOTIFICATION = "is_from_notification";

    private Context mContext;
    private Bus mBus;
    private NotificationManager nm;
    /**
     * Static, so it is shared by all instances; it is assigned only by
     * pushNotificationReceiptComplete, and only when displayNotification is false.
     */
    public static Intent currentIntent;

    public QUpNotificationManager(Context context, NotificationManager notificationManager, Bus bus) {
        mBus = bus;
        nm = notificationManager;
        mContext = context;
    }

    /**
     * Returns the PsgActivity instance when it is non-null, otherwise the constructor's context;
     * every Intent, PendingIntent, string lookup and visibility check here goes through it.
     */
    public Context getContext() {
        if (PsgActivity.getInstance() != null)
            return PsgActivity.getInstance();
        else
            return mContext;
    }

    public void pushNotificationBook(Book book, String message) {
        Intent intent = new Intent();
        mBus.post(new UpdateBookEvent(book));
        intent.setClass(getContext(), MyBookDetailActivity.class);
        intent.putExtra("book", book.getBookId());
        // The booking id doubles as the notification id, so it must be a decimal integer string or
        // parseInt throws NumberFormatException.
        pushNotification(Integer.parseInt(book.getBookId()), message, intent);
    }

    public void pushNotificationToHome(Book book, String message) {
        Intent intent = new Intent();
        // The book is flagged REMOVE before it is posted, so UpdateBookEvent subscribers see it as
        // a removal; FinishEvent carries only the id.
        book.setUpdateStatus(Book.REMOVE);
        mBus.post(new UpdateBookEvent(book));
        mBus.post(new FinishEvent(book.getBookId()));
        intent.setClass(getContext(), QUpMainActivity.class);
        pushNotification(Integer.parseInt(book.getBookId()), message, intent);
    }

    public void pushNotificationReceipt(Receipt receipt, String message) {
        // A Book holding only the receipt's booking id is enough to signal removal; the receipt
        // itself travels in UpdateReceiptEvent.
        Book book = new Book(receipt.getBookId());
        book.setUpdateStatus(Book.REMOVE);

        mBus.post(new UpdateBookEvent(book));
        mBus.post(new UpdateReceiptEvent(receipt, message));
        Intent intent = new Intent(getContext(), ReceiptDetailActivity.class).putExtra("receipt", receipt);
        pushNotification(Integer.parseInt(receipt.getBookId()), message, intent);
    }

    public void pushNotificationNewInbox(Inbox inbox, String message) {
        mBus.post(new InboxEvent());
        Intent intent = new Intent(getContext(), QUpMainActivity.class);
        FragmentEvent event = new FragmentEvent(6, inbox);
        intent.putExtra("event", event);
        // The current time, cut to its low 32 bits by the int cast, serves as the notification id.
        pushNotification((int) System.currentTimeMillis(), message, intent);
    }

    public void pushNotificationReceiptComplete(String message, boolean displayNotification, JSONObject res) {
        String bookId = null;
        try {
            // If the key is absent, the exception is only printed and bookId stays null for the
            // steps below.
            bookId = res.getString("bookId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Gson maps the whole response onto Receipt, and it is stored before the booking is
        // deleted and the removal is posted.
        ReceiptDB.getInstance(getContext()).addReceipt(new Gson().fromJson(res.toString(), Receipt.class));
        BookDB.getInstance(getContext()).deleteBooking(bookId);
        Book book = new Book(bookId);
        book.setUpdateStatus(Book.REMOVE);
        mBus.post(new UpdateBookEvent(book));

        Intent intent = new Intent(getContext(), PaymentCompletedActivity.class);
        intent.putExtra("bookId", bookId);
        try {
            // A notification is used when the context is the splash screen or the app is not
            // visible; otherwise the payment screen opens at once.
            if(getContext() instanceof SplashActivity || !DeviceUtils.isAppVisible(getContext()))   {
                // app not in foreground: show a notification instead
                if (!displayNotification)
                    QUpNotificationManager.currentIntent = intent;
                pushNotification(Integer.parseInt(bookId), message, intent);
                return;
            }
            // NEW_TASK lets startActivity run even when getContext() falls back to a non-Activity
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getContext().startActivity(intent);
        }
        catch (android.util.AndroidRuntimeException e)
        {
            // If starting the activity throws AndroidRuntimeException, this falls back to the same
            // notification path as the background case.
            if (!displayNotification)
                QUpNotificationManager.currentIntent = intent;
            pushNotification(Integer.parseInt(bookId), message, intent);
            e.printStackTrace();
        }
    }

    public void pushNotificationMessage(String bookId, String message) {

        // The notification is skipped only when the context is MessagesActivity and the app is
        // visible.
        if (!(getContext() instanceof MessagesActivity) || !DeviceUtils.isAppVisible(getContext())) {
            Intent intent = new Intent(getContext(), MessagesActivity.class);
            intent.putExtra("book", bookId);
            pushNotification(Integer.parseInt(bookId), message, intent);
        }
    }

    private void pushNotification(int notificationId, String message, Intent intent) {
        intent.putExtra(IS_FROM_NOTIFICATION, true);
        // With request code 0 and FLAG_CANCEL_CURRENT, a pending intent matching this one (extras
        // are not compared) is cancelled and replaced.
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .setBigContentTitle(getContext().getString(R.string.app_name)).bigText(message);
        // simple notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext()).setTicker(message)
                .setContentTitle(getContext().getString(R.string.app_name)).setContentText(message)
                .setSmallIcon(R.drawable.ic_notification).setAutoCancel(true).setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.RED, 3000, 3000).setSound(soundUri).setStyle(bigTextStyle).setContentIntent(pendingIntent);
        // cancelAll clears every notification this app has shown, so at most one stays visible
        // whatever its id.
        nm.cancelAll();
        nm.notify(TAG, notificationId, builder.build());

        Log.d(TAG + " notification", String.valueOf(notificationId));
    }

}
