/*
 * Callback for socket events with their data, and for network errors.
 */
package com.mivitra.taxi.client.core.service;

public interface QUpListener {
	public void onSocketResponse(String event, Object data);
	public void onRequestNetworkError();
}
