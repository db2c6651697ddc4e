// Stand-in for the outside SDK's ServiceCallback: receives the reply of an ApiServices call on the
// main thread.
package com.tnkfactory.ad;

import android.content.Context;
import android.util.Log;

public abstract class ServiceCallback {

    private static final String TAG = "ServiceCallback";

    /**
     * Called with the server's reply, usually a ValueObject.
     */
    public abstract void onReturn(Context context, Object result);

    /**
     * Called instead of onReturn when the call failed. Subclasses call super to keep the log line.
     */
    public void onError(Context context, Throwable error) {
        Log.e(TAG, "service call failed: " + error, error);
    }
}
