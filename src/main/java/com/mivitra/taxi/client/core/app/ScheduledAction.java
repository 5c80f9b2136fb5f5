package com.mivitra.taxi.client.core.app;

import com.mivitra.taxi.client.core.app.event.Action0;

/**
 * Runnable that runs the given Action0 when its Handler message is handled.
 */
public class ScheduledAction implements Runnable {
    private final Action0 action;

    public ScheduledAction(Action0 action) {
        this.action = action;
    }

    @Override
    public void run() {
        action.call();
    }
}
