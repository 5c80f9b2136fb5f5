package com.mivitra.taxi.client.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.mivitra.taxi.R;

/**
 * Toasts, message dialogs, confirmations and the progress indicator for every screen. At most one
 * dialog is kept at a time: showing another one closes the current one first, and closeMessage
 * closes whichever is showing. Socket replies arrive on other threads, so everything that touches
 * the UI is run on the main thread.
 */
public class Messages {

    /**
     * Called when the user taps the dialog button it was given for.
     */
    public interface Listener {
        void onClick();
    }

    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    private static Dialog mDialog;

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    /**
     * Builder with the app's AppCompat alert theme, so it works whatever the screen's theme.
     */
    public static AlertDialog.Builder getBuilder(Context context) {
        return new AlertDialog.Builder(context, R.style.AppCompat_AlertDialog);
    }

    public static void showToast(final Context context, final String message, final boolean isLong) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(Context context, int messageId, boolean isLong) {
        showToast(context, context.getString(messageId), isLong);
    }

    /**
     * A spinner that stays until closeMessage, the next dialog or Back; a touch outside it does
     * not close it.
     */
    public static void showProgress(final Context context) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ProgressDialog dialog = new ProgressDialog(context);
                dialog.setCanceledOnTouchOutside(false);
                show(dialog);
            }
        });
    }

    public static void closeMessage() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                mDialog = null;
            }
        });
    }

    public static void showMessage(Context context, int messageId) {
        showMessage(context, context.getString(messageId), null);
    }

    public static void showMessage(Context context, String message) {
        showMessage(context, message, null);
    }

    public static void showMessage(Context context, int messageId, Listener listener) {
        showMessage(context, context.getString(messageId), listener);
    }

    /**
     * A message with one OK button; listener, if given, runs on OK. Back does not dismiss it, so
     * the listener cannot be skipped.
     */
    public static void showMessage(final Context context, final String message, final Listener listener) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = getBuilder(context)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, onClick(listener))
                        .create();
                show(dialog);
            }
        });
    }

    public static void showMessageConfirm(Context context, int messageId, Listener listener) {
        showMessageConfirm(context, context.getString(messageId), null, R.string.cancel,
                android.R.string.ok, null, listener);
    }

    public static void showMessageConfirm(Context context, String message, Listener listener) {
        showMessageConfirm(context, message, null, R.string.cancel, android.R.string.ok, null,
                listener);
    }

    public static void showMessageConfirm(Context context, View view, Listener listener) {
        showMessageConfirm(context, null, view, R.string.cancel, android.R.string.ok, null,
                listener);
    }

    public static void showMessageConfirm(Context context, View view, int negativeId,
                                          int positiveId, Listener listener) {
        showMessageConfirm(context, null, view, negativeId, positiveId, null, listener);
    }

    public static void showMessageConfirm(Context context, int messageId, int negativeId,
                                          int positiveId, Listener listener) {
        showMessageConfirm(context, context.getString(messageId), null, negativeId, positiveId,
                null, listener);
    }

    public static void showMessageConfirm(Context context, String message, int negativeId,
                                          int positiveId, Listener listener) {
        showMessageConfirm(context, message, null, negativeId, positiveId, null, listener);
    }

    public static void showMessageConfirm(Context context, int messageId, int negativeId,
                                          int positiveId, Listener negativeListener,
                                          Listener positiveListener) {
        showMessageConfirm(context, context.getString(messageId), null, negativeId, positiveId,
                negativeListener, positiveListener);
    }

    /**
     * A message or a custom view with two buttons: the negative one (left) and the positive one,
     * each running its own listener when given. Back does not dismiss it.
     */
    private static void showMessageConfirm(final Context context, final String message,
                                           final View view, final int negativeId,
                                           final int positiveId, final Listener negativeListener,
                                           final Listener positiveListener) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = getBuilder(context)
                        .setCancelable(false)
                        .setNegativeButton(negativeId, onClick(negativeListener))
                        .setPositiveButton(positiveId, onClick(positiveListener));
                if (message != null) {
                    builder.setMessage(message);
                }
                if (view != null) {
                    builder.setView(view);
                }
                show(builder.create());
            }
        });
    }

    /**
     * Tells the user that location is off; OK opens the system location settings.
     */
    public static void showGPSRequire(final Activity activity) {
        showMessageConfirm(activity, R.string.gps_required, R.string.cancel, android.R.string.ok,
                new Listener() {
                    @Override
                    public void onClick() {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
    }

    private static DialogInterface.OnClickListener onClick(final Listener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mDialog == dialog) {
                    mDialog = null;
                }
                if (listener != null) {
                    listener.onClick();
                }
            }
        };
    }

    private static void show(Dialog dialog) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = dialog;
        dialog.show();
    }
}
