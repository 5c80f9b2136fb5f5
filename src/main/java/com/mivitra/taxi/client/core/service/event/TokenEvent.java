package com.mivitra.taxi.client.core.service.event;

/**
 * Carries a refreshed push token so the open screen can send it to the server.
 */
public class TokenEvent {
    private String token;

    public TokenEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
