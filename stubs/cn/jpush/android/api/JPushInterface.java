// Stand-in for the push SDK's entry point: no push service, so no registration id.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /** Empty: this device never registered with a push service. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
