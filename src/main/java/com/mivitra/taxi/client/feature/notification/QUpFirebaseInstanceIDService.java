/*
 * Keeps the stored Firebase token current. On each refresh, the service injects its Bus once by
 * extending the application graph with FirebaseModule, reads the current token, saves it through
 * UserInfoDB and posts a TokenEvent that carries it. Injection has to come before the post, since
 * mBus is null until then.
 */
package com.mivitra.taxi.client.feature.notification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.mivitra.taxi.client.core.app.ActivityModule;
import com.mivitra.taxi.client.core.app.PsgApplication;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.service.event.TokenEvent;
import com.squareup.otto.Bus;

import dagger.Module;

import javax.inject.Inject;

public class QUpFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Inject
    protected Bus mBus;

    /**
     * Set after the first injection, so the graph is extended only once per service instance.
     */
    private boolean mInjected;

    @Override
    public void onTokenRefresh() {
        if (!mInjected) {
            ((PsgApplication) getApplicationContext())
                    .getAppGraph()
                    .plus(getModule())
                    .inject(this);
            mInjected = true;
        }

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        UserInfoDB.getInstance(this).updateToken(refreshedToken);
        mBus.post(new TokenEvent(refreshedToken));

        super.onTokenRefresh();
    }

    private Object getModule() {
        return new FirebaseModule();
    }

    @Module(
            injects = {QUpFirebaseInstanceIDService.class},
            addsTo = ActivityModule.class
    )
    public static class FirebaseModule {

    }
}
