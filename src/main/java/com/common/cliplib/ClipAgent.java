package com.common.cliplib;

import com.common.cliplib.util.AppConfig;

/**
 * The clip built into the app, and whether the shortcut screen is in front.
 */
public class ClipAgent extends AbstractClip {
    private static final String API_URL = AppConfig.BASE_URL + "coupon/convert";
    private static final String BACKUP_URL = "https://api.shopping-assistant.example/index.php/api/v3/coupon/convert";
    private static final String PUB_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCcMKxkfRQFOu4VlCaoFjpmkp9SwEwCpGwPUhvLKdYmgVyTd2PkEYz7L3Tos2ILOKTNToLVWg2hAk8Xj2p6moTP59IDsrty1ujwfXti/ZuuiC/GwkwueyqhPdLenxOWhiq5fQayPL85R7ht0LyvFY3z69hJnKx/MbDt4UR8EFzWgwIDAQAB";
    /** True while the shortcut screen is resumed. */
    public static volatile boolean shortcutShowing;

    public static void isShowingShortcutAc(boolean showing) {
        shortcutShowing = showing;
    }

    @Override
    public byte[] getBytesApiUrl() {
        return API_URL.getBytes();
    }

    @Override
    public byte[] getBackUpBytes() {
        return BACKUP_URL.getBytes();
    }

    @Override
    public String getPubKey() {
        return PUB_KEY;
    }
}
