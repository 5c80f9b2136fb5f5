/*
 * Wraps one int action fixed at construction; UP and DOWN are the two values defined here for it.
 */
package com.mivitra.taxi.client.feature.trip.event;

public class ToolBarNavigationEvent {
    public static final int UP = 0x0;
    public static final int DOWN = 0x1;

    private int action;

    public ToolBarNavigationEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
