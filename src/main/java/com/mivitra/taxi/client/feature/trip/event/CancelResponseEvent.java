package com.mivitra.taxi.client.feature.trip.event;

import org.json.JSONObject;

/**
 * Carries the server's reply to a cancel request as it came.
 */
public class CancelResponseEvent {
    private JSONObject object;

    public CancelResponseEvent(JSONObject object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
