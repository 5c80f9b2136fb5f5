/*
 * Handles Firebase push messages. On the first message, the service extends the application graph
 * with NotificationServiceModel to obtain its notification manager, then passes on the message's
 * data and action fields. The action name maps to a numeric id, and that id selects one
 * HandleServerAction handler, which gets the parsed JSON, this service and the injected manager.
 * Messages are processed only while UserInfoDB reports stored user data; any others are dropped
 * before injection.
 */
package com.mivitra.taxi.client.feature.notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mivitra.taxi.client.core.app.ActivityModule;
import com.mivitra.taxi.client.core.app.PsgApplication;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.service.HandleServerAction;
import com.mivitra.taxi.library.util.Log;

import dagger.Module;

import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends FirebaseMessagingService {
    private static final String TAG = "GcmIntentService";
    @Inject
    QUpNotificationManager mNotificationManager;
    /**
     * Set after the first injection, so the graph is extended only once per service instance.
     */
    private boolean mInjected;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        
        Log.d(TAG, "GcmIntentService");
        if (UserInfoDB.getInstance(this).isHaveUserData()) {
            if (!mInjected) {
                ((PsgApplication) getApplicationContext()).getAppGraph().plus(getModule()).inject(this);
                mInjected = true;
            }
            Map<String, String> data = remoteMessage.getData();

            // Both values are read from the message's data map; the data value must hold a JSON
            // object.
            String mData = data.get("data");
            String action = data.get("action");

            onHandleIntent(mData, action);
        }
    }

    private void onHandleIntent(String jsonData, String action) {
        try {

            Log.d(TAG, "data :" + jsonData);

            // Malformed JSON throws JSONException, which is caught below, so nothing is
            // dispatched.
            JSONObject data = new JSONObject(jsonData);

            // An action that is not listed keeps -1 and falls to the default branch, which does
            // nothing.
            int actionId = -1;
            switch (action) {
                case "accept":
                    actionId = 0;
                    break;
                case "confirmed":
                    actionId = 7;
                    break;
                case "cancel":
                    actionId = 1;
                    break;
                case "arrive":
                    actionId = 2;
                    break;
                case "noShow":
                    actionId = 3;
                    break;
                case "noDriver":
                    actionId = 4;
                    break;
                case "complete":
                    actionId = 5;
                    break;
                case "editBooking":
                    actionId = 6;
                    break;
                case "startedTrip":
                    actionId = 8;
                    break;
                case "newInboxPsg":
                    actionId = 9;
                    break;
                case "incident":
                    actionId = 10;
                    break;
            }

            int setMillisecondsWhenAlert;
            // Accept and confirmed both reach onAcceptJob and differ only in the alert value:
            // accept passes 0, and confirmed passes a value derived from paxAppAlert.
            switch (actionId){
                case 0:
                    setMillisecondsWhenAlert = 0;
                    HandleServerAction.onAcceptJob(data, setMillisecondsWhenAlert , this, mNotificationManager);

                    break;
                case 7:
                    // A missing or non-numeric paxAppAlert throws JSONException, so the
                    // confirmation is dropped.
                    double d = data.getDouble("paxAppAlert");
                    // The value is multiplied by 60 and truncated: 1.5 gives 90, and 0.25 gives
                    // 15.
                    setMillisecondsWhenAlert = (int) (d * 60);

                    HandleServerAction.onAcceptJob(data, setMillisecondsWhenAlert , this, mNotificationManager);
                    break;
                case 1:
                    HandleServerAction.onCancelJob(data, this, mNotificationManager);

                    break;
                case 2:
                    HandleServerAction.onArrived(data, this, mNotificationManager);

                    break;
                case 3:
                    HandleServerAction.onNoShowJob(data, this, mNotificationManager);
                    break;
                case 4:
                    HandleServerAction.onNoDriver(data, this, mNotificationManager);
                    break;
                case 5:
                    HandleServerAction.onCompleteJob(data, this, mNotificationManager, true);
                    break;
                case 6:
                    HandleServerAction.onEditBookCC(data, this, mNotificationManager);

                    break;
                case 8:
                    HandleServerAction.onStartTrips(data, this, mNotificationManager);
                    break;
                case 9:
                    HandleServerAction.onNewInbox(data, this, mNotificationManager);
                    break;
                case 10:
                    HandleServerAction.onIncident(data, this, mNotificationManager);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Object getModule() {
        return new NotificationServiceModel();
    }

    /**
     * The module adds no bindings of its own. It names NotificationService as an injection target
     * for a graph built on top of the one that holds ActivityModule.
     */
    @Module(
            injects = {NotificationService.class},
            addsTo = ActivityModule.class

    )
    public static class NotificationServiceModel {

    }

}
