/*
 * Writes Android log lines and toasts, all gated by the one static debugEnabled flag that
 * AppSettings.setDebugEnabled sets. With the flag off, every method does nothing. Each log level
 * has a context-free overload that passes null, which selects the fixed tag.
 */
package garrerio.mernakeqrcode.mernakefloat.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

public class Logger {

    private static final String TAG = "SCAN_SDK";
    /**
     * Read on every call, so a change takes effect at once. It starts false, so nothing is logged
     * until something enables it.
     */
    public static boolean debugEnabled=false;

    public static void debug(@NonNull String msg) {
        debug(null, msg);
    }

    public static void debug(@Nullable Context context, @NonNull String msg) {
        if(debugEnabled){
            if (context != null) {
                // The tag includes the caller's simple class name, so a context of class
                // MainActivity logs under SCAN_SDK-MainActivity.
                Log.d("SCAN_SDK-" + context.getClass().getSimpleName(), msg);
            } else {
                Log.d(TAG, msg);
            }
        }
    }

    public static void error(@NonNull String msg) {
        error(null, msg);
    }

    public static void error(@Nullable Context context, @NonNull String msg) {
        if(debugEnabled){
            if (context != null) {
                Log.e("SCAN_SDK-" + context.getClass().getSimpleName(), msg);
            } else {
                Log.e(TAG, msg);
            }
        }
    }

    public static void info(@NonNull String msg) {
        info(null, msg);
    }

    public static void info(@Nullable Context context, @NonNull String msg) {
        if(debugEnabled){
            if (context != null) {
                Log.i("SCAN_SDK-" + context.getClass().getSimpleName(), msg);
            } else {
                Log.i(TAG, msg);
            }
        }
    }


    /**
     * Unlike the log methods, context may not be null here because Toast.makeText needs it.
     */
    public static void showShortToast(@NonNull Context context, @NonNull String msg) {
        if(debugEnabled){
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLongToast(@NonNull Context context, @NonNull String msg) {
        if(debugEnabled){
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }
}
