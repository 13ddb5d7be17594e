package com.torvovex.helper.utils;

import android.text.TextUtils;

/**
 * Keeps the invite code a user signed in with.
 */
public class InviteUtils {
    public static final String INVITE_CODE_KEY = "invite_code";

    public static void saveInviteCode(String inviteCode) {
        if (!TextUtils.isEmpty(inviteCode)) {
            ConfigStore.put(INVITE_CODE_KEY, inviteCode);
        }
    }
}
