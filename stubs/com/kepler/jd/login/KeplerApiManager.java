// Stand-in for the JD trade SDK's web service: never signed in; pages open in the browser.
package com.kepler.jd.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kepler.jd.Listener.ActionCallBck;
import com.kepler.jd.Listener.LoginListener;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

public class KeplerApiManager {
    private static final int NOT_LOGGED_IN = -1;
    private static final KeplerApiManager SERVICE = new KeplerApiManager();

    public static KeplerApiManager getWebViewService() {
        return SERVICE;
    }

    public void checkLoginState(ActionCallBck callback) {
        callback.onErrCall(NOT_LOGGED_IN, "not logged in");
    }

    public void login(Activity activity, LoginListener listener) {
        listener.authFailed(NOT_LOGGED_IN);
    }

    public void cancelAuth(Context context) {
    }

    /**
     * Ignores the attach parameter, app action and timeout, which the SDK's own method takes for
     * the page it opens.
     */
    public void openJDUrlPage(String url, KeplerAttachParameter attachParameter, Context context,
                              Object openAppAction, int timeout) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
