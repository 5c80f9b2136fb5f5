package com.mivitra.taxi.client.core.app;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Bus that hands every call to the one wrapped Bus, so all injected buses share its subscribers.
 * Events posted from another thread are posted again on the main thread, since Otto only accepts
 * the main thread.
 */
public class BusProvider extends Bus {
    private final Bus mBus;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public BusProvider(Bus bus) {
        mBus = bus;
    }

    @Override
    public void register(Object object) {
        mBus.register(object);
    }

    @Override
    public void unregister(Object object) {
        mBus.unregister(object);
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mBus.post(event);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBus.post(event);
                }
            });
        }
    }
}
