// Stand-in for the outside ad SDK's TnkSession: the session calls the project makes, which only log.
package com.tnkfactory.ad;

import android.content.Context;
import android.util.Log;

public class TnkSession {

    private static final String TAG = "TnkSession";

    public static void actionCompleted(Context context, String actionName) {
        Log.i(TAG, "actionCompleted: " + actionName);
    }

    public static void setDeviceIds(Context context, String userId, String deviceId) {
        Log.i(TAG, "setDeviceIds: " + userId + ", " + deviceId);
    }

    public static void setUserName(Context context, String userName) {
        Log.i(TAG, "setUserName: " + userName);
    }
}
