// Stand-in for the sign-in SDK's activity result hook: no sign-in flow is ever pending.
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
