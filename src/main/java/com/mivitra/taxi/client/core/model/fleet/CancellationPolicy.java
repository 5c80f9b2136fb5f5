package com.mivitra.taxi.client.core.model.fleet;

/**
 * The fleet's cancellation policy as the server sends it: the value charged, the number of times
 * and the duration it applies to.
 */
public class CancellationPolicy {
    private int value;
    private int times;
    private int duration;

    public CancellationPolicy(int value, int times, int duration) {
        this.value = value;
        this.times = times;
        this.duration = duration;
    }

    public int getValue() {
        return value;
    }

    public int getTimes() {
        return times;
    }

    public int getDuration() {
        return duration;
    }
}
