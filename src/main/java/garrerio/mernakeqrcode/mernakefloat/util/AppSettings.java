/*
 * Holds the process-wide debug switch and a fixed set of endpoint URL constants. Setting the
 * switch also copies it into Logger, so logging and toasts follow it.
 */
package garrerio.mernakeqrcode.mernakefloat.util;

/**
 * 配置
 */
public class AppSettings {

    private static boolean debugEnabled = false;

    /**
     * Keeps Logger.debugEnabled in step with this flag, while isDebugEnabled reads only the local
     * copy.
     */
    public static void setDebugEnabled(boolean enabled) {
        AppSettings.debugEnabled = enabled;
        Logger.debugEnabled = debugEnabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static class ApiUrls {
        //检票页
        public static final String SCAN_PICK_URL = "http://www.ticketing.example/ticketService/data/scanCodePick.action";
        public static final String JUMP_URL = "http://www.ticketing.example/test_portal/test_venue/jump_get_vouter.html";
        public final static String SET_URL = "http://callback.example/index.php/api/partner/ticket/set_url";
    }

}
