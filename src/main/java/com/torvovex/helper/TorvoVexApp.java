package com.torvovex.helper;

import android.app.Application;

import com.torvovex.helper.network.data.AdModel;
import com.torvovex.helper.network.data.ConsultModel;
import com.torvovex.helper.utils.AppConfig;
import com.torvovex.helper.utils.AppLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xutils.x;

/**
 * The application: sets up the app context and xUtils, and holds the server data shared by the
 * screens.
 */
public class TorvoVexApp extends Application {
    /** Ads by ad position, filled by ServerDataLoader.loadAllAds. */
    public static final Map<Integer, List<AdModel>> adsByPosition = new ConcurrentHashMap<>();
    /** How often the ad of a position shows ("once", "open", else daily), by position. */
    public static final Map<Integer, String> titlesByPosition = new ConcurrentHashMap<>();
    /** The banner consults, null until loaded. */
    public static List<ConsultModel> consultList;
    /** Set when a welcome message was already put into the chat, to skip the next greeting. */
    public static boolean welcomeInserted;

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.init(this);
        x.Ext.init(this);
        AppLog.enabled = AppConfig.isDebugEnabled();
        x.Ext.setDebug(AppLog.enabled);
    }
}
