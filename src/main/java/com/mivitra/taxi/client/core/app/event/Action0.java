package com.mivitra.taxi.client.core.app.event;

/**
 * A piece of work with no argument and no result, run later through schedule.
 */
public interface Action0 {
    void call();
}
