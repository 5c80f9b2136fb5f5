/*
 * Base class for the app's fragments that wires each fragment to its hosting activity and the Otto
 * bus for as long as its view exists. onCreateView stores the activity, has it inject this
 * fragment's members (which fills mBus), registers on the bus, then inflates and binds the layout
 * that each subclass names in getLayoutResource. onDestroyView reverses this by unregistering and
 * dropping the activity reference. The protected helpers forward to that stored activity and check
 * it for null first, so between onDestroyView and the next onCreateView they skip their work or
 * return false. onResume reports a screen view to the application's analytics tracker.
 */
package com.mivitra.taxi.client.core.app;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.event.Action0;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.service.QUpListener;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.library.util.Log;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public abstract class PsgFragment extends Fragment implements QUpListener {

    /**
     * Taken from the runtime class, so logs and analytics name the concrete subclass, not
     * PsgFragment.
     */
    public final String TAG = getClass().getSimpleName();
    @Inject
    protected Bus mBus;
    /**
     * Set in onCreateView and cleared in onDestroyView; the null checks below cover the time
     * outside that window.
     */
    private PsgActivity mActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        mActivity = (PsgActivity) getActivity();
        // mBus is filled only by member injection (the inject adapter assigns it in
        // injectMembers), so injection has to come before register, or register would be called on
        // a null bus.
        mActivity.inject(this);
        mBus.register(this);
        View v = inflater.inflate(getLayoutResource(), container, false);
        // Binding runs after inflation because ButterKnife finds the annotated views inside v.
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mActivity != null) {
            PsgApplication application = (PsgApplication) mActivity.getApplication();
            if (application != null) {
                Tracker tracker = application.getTracker();
                // Every occurrence of "Fragment" is removed, so a subclass named ProfileFragment
                // is reported as screen "Profile".
                String name = TAG.replace("Fragment", "");
                tracker.setScreenName(name);
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }

        }
    }

    protected void schedule(Action0 action) {
        // The Handler attaches to the calling thread's Looper, so the wrapped action runs later on
        // that same thread, after the current callback returns, rather than inline.
        Handler handler = new Handler();
        ScheduledAction scheduledAction = new ScheduledAction(action);
        Message msg = Message.obtain(handler, scheduledAction);
        msg.sendToTarget();
    }

    protected final int getColor(int resId) {
        return mActivity != null ? ContextCompat.getColor(mActivity, resId) : resId;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so each view lifecycle registers and
        // unregisters exactly once.
        mBus.unregister(this);
        mActivity = null;
        Log.e(TAG, "onDestroyView");
    }

    /**
     * Layout id that onCreateView inflates and binds for the subclass.
     */
    protected abstract int getLayoutResource();

    @Override
    public void onSocketResponse(String action, Object response) {
        Log.e(TAG, "onSocketResponse:" + action);
    }

    @Override
    public void onRequestNetworkError() {
        // show network error
        if (mActivity != null) {
            Messages.showToast(mActivity, R.string.error_connection, false);
        }
    }

    protected final void callSocket(RequestEvent event) {
        if (mActivity != null) {
            mActivity.callSocket(event);
        }
    }

    protected final void startActivity(Class<?> clazz) {
        if (mActivity != null) {
            Intent intent = new Intent(mActivity, clazz);
            // With CLEAR_TOP, an existing instance of the target activity in the task is brought
            // forward and the activities above it are finished.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    protected final void setTitle(int resourceId) {
        if (mActivity != null) {
            ActionBar actionBar = mActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(resourceId);
            }
        }
    }

    protected final void runOnUiThread(final Runnable action) {
        if (mActivity != null) {
            mActivity.runOnUiThread(action);
        }
    }

    protected final boolean isProviderGPS() {
        return mActivity != null && mActivity.isProviderGPS();
    }

    protected final boolean isLocationPermissionGranted(){
        return mActivity != null && mActivity.isLocationPermissionGranted();
    }

    protected final void startIntentSenderForResult(IntentSender intent, int requestCode,
                                                    @Nullable Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        if (mActivity != null) {
            mActivity.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
        }
    }
}
