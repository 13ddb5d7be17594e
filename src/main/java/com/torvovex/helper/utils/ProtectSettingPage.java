package com.torvovex.helper.utils;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The same background-protection pages, for the permission screen.
 */
public class ProtectSettingPage extends ProtectSetting {
    private ProtectSettingPage(Intent intent) {
        super(intent);
    }

    /** Opens the first page found; an empty list means none could be opened. */
    public static List<ProtectSettingPage> findPages(Context context, String hint) {
        List<Intent> intents = findIntents(context);
        List<ProtectSettingPage> result = new ArrayList<>();
        if (openFirst(context, intents, hint)) {
            for (Intent intent : intents) result.add(new ProtectSettingPage(intent));
        }
        return result;
    }
}
