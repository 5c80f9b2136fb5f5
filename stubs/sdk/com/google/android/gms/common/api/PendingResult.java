// Stand-in for Google Play services' PendingResult: the result of a call, here already complete
// when handed out, so await returns it at once.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await(long time, TimeUnit units) {
        return result;
    }
}
