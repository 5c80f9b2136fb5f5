package com.mivitra.taxi.client.core.app.event;

import java.io.Serializable;

/**
 * Asks QUpMainActivity to show the screen for a menu id (action), with an optional model for it.
 * Serializable so it can travel as the "event" intent extra; the model must then be Serializable
 * too.
 */
public class FragmentEvent implements Serializable {
    private int action;
    private Object model;

    public FragmentEvent(int action) {
        this.action = action;
    }

    public FragmentEvent(int action, Object model) {
        this.action = action;
        this.model = model;
    }

    public int getAction() {
        return action;
    }

    public Object getModel() {
        return model;
    }
}
