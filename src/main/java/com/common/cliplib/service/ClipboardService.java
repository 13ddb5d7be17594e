/*
 * A sticky service that listens for clipboard changes and passes each new text to the tip window
 * controller's loadingChange. The text is typed as JD when a JD item id is found in it and as
 * Taobao otherwise. A receiver records the last text this library copied. That text is skipped, as
 * are empty text, changes while needChange is off, and changes while the "copy_open" setting, on
 * by default, is false. The listener and receiver are added in onCreate and removed in onDestroy.
 */
package com.common.cliplib.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.common.cliplib.util.AppUtils;
import com.common.cliplib.util.AuthStore;
import com.common.cliplib.util.ClipLoader;
import com.common.cliplib.util.ClipboardUtil;
import com.common.cliplib.util.TipViewController;

/**
 * Watches the clipboard and hands each copied text to the tip window's coupon lookup. The text the
 * lookup itself puts on the clipboard (announced by broadcast) is not looked up again.
 */
public class ClipboardService extends Service implements ClipboardManager.OnPrimaryClipChangedListener {
    /** Turned off around the app's own copies. */
    public static volatile boolean needChange = true;
    private ClipboardManager clipboard;
    /**
     * Only the latest own copy is remembered, so copying an earlier one again triggers a lookup.
     */
    private String ownText;

    private final BroadcastReceiver ownCopyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ownText = intent.getStringExtra("coupon_broadcast_set_to_clipboard_msg_lib");
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(this);
        registerReceiver(ownCopyReceiver, new IntentFilter("coupon_broadcast_set_to_clipboard_lib"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then registers the listener again.
        return START_STICKY;
    }

    @Override
    public void onPrimaryClipChanged() {
        String text = ClipboardUtil.getText(this).toString();
        if (!needChange || !AuthStore.getBoolean("copy_open", true) || TextUtils.isEmpty(text) || text.equals(ownText)) {
            return;
        }
        // For example, text holding "item.jd.com/100012.html" gives id 100012 and type JD; a
        // Taobao link or any other text gives TB.
        TipViewController.APP_TYPE type = AppUtils.extractJdId(text) != null ? TipViewController.APP_TYPE.JD : TipViewController.APP_TYPE.TB;
        TipViewController.getInstance(ClipLoader.loadClip(this)).loadingChange(text, type, true);
    }

    @Override
    public void onDestroy() {
        clipboard.removePrimaryClipChangedListener(this);
        unregisterReceiver(ownCopyReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
