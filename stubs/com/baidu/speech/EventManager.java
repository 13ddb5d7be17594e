// Stand-in for the speech recognition SDK: no recogniser, so "asr.start" delivers the text set by setRecognizedText.
package com.baidu.speech;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EventManager {
    private static String recognizedText;
    private final List<EventListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Sets the text the next sessions hear; null or empty means nothing was heard. */
    public static void setRecognizedText(String text) {
        recognizedText = text;
    }

    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** "asr.start" reports begin, the set text as the final result, then finish; "asr.cancel" drops them. */
    public void send(String name, String params, byte[] data, int offset, int length) {
        if ("asr.cancel".equals(name)) {
            handler.removeCallbacksAndMessages(null);
        } else if ("asr.start".equals(name)) {
            post("asr.begin", null);
            if (recognizedText != null && !recognizedText.isEmpty()) {
                try {
                    post("asr.partial", new JSONObject().put("result_type", "final_result")
                            .put("best_result", recognizedText).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            post("asr.finish", null);
        }
    }

    private void post(final String name, final String params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : new ArrayList<>(listeners)) {
                    listener.onEvent(name, params, null, 0, 0);
                }
            }
        });
    }
}
