package com.mivitra.taxi.client.core.service.event;

/**
 * Socket state change posted by QUPService. status is the socket event name (for example
 * "reconnect" or "disconnect") or a server action, data carries a server message text and action a
 * server return code; both stay unset unless given.
 */
public class SocketEvent {
    public String status;
    public String data;
    public int action;

    public SocketEvent(String status) {
        this.status = status;
    }

    public SocketEvent(String status, String data) {
        this.status = status;
        this.data = data;
    }

    public SocketEvent(String status, int action) {
        this.status = status;
        this.action = action;
    }
}
