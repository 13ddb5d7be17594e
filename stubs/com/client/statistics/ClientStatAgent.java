// Stand-in for the client statistics SDK's agent: records nothing.
package com.client.statistics;

import android.content.Context;

public class ClientStatAgent {

    public static void setMember(String member) {
    }

    public static void onEvent(Context context, String eventId, String value) {
    }
}
