package com.common.cliplib.util;

import android.content.Context;

import com.torvovex.helper.utils.ConfigStore;

/**
 * The signed-in user: the account id the login stores under "user_id", "" when signed out.
 */
public class UserManager {
    private static UserManager instance;

    public static synchronized UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public String getUserId() {
        return ConfigStore.getString("user_id", "");
    }
}
