// Stand-in for the Tencent location SDK's TencentLocationRequest: how often fixes are wanted and
// how much address detail (the stand-in gives coordinates only).
package com.tencent.map.geolocation;

public final class TencentLocationRequest {
    long interval;
    private int requestLevel;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }
}
