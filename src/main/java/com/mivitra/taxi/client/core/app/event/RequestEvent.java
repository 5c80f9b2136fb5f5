/*
 * Carries a requested action string with an optional payload, an integer mode and a QUpListener to
 * be handed back. Identity rests on the action alone: equals and hashCode ignore payload, mode and
 * listener, so events with the same action collapse together in hash-based collections, and action
 * must be non-null for either to work.
 */
package com.mivitra.taxi.client.core.app.event;

import com.mivitra.taxi.client.core.service.QUpListener;

public class RequestEvent {

    public static final int WITH_OUT_ON = 1;
    public static final int WITH_OUT_ERROR = 2;
    public static final int CONNECT = 3;
    public static final int DISCONNECT = 4;
    public static final int REGISTRATION = 5;
    public static final int LOG_OUT = 6;

    private Object object;
    private String action;
    /**
     * Stays 0, a value none of the mode constants above uses, unless the mode constructor or
     * setMode sets it.
     */
    private int mode = 0;
    private QUpListener listener;
    public static final String ACTION_DISCONNECT = "disconnect";

    public RequestEvent(Object object, String action, QUpListener listener) {

        this.object = object;
        this.action = action;
        this.listener = listener;
    }

    public RequestEvent(String action, int mode, QUpListener listener) {

        this.action = action;
        this.mode = mode;
        this.listener = listener;
    }

    public RequestEvent(String action, QUpListener listener) {

        this.action = action;
        this.listener = listener;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getAction() {
        return action;
    }

    /**
     * Never returns null: a missing payload is replaced once by a plain Object that is then kept,
     * so later calls return that same instance.
     */
    public Object getObject() {

        if (object == null) {
            object = new Object();
        }

        return object;
    }

    public QUpListener getListener() {
        return listener;
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof RequestEvent) {

            RequestEvent event = (RequestEvent) o;
            String action = event.getAction();

            if (this.action.equals(action)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {

        return action.hashCode();
    }
}
