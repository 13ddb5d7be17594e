// Stand-in for the speech synthesis SDK: no voice service, so each text starts and finishes at once.
package com.baidu.tts.client;

import android.content.Context;

public class SpeechSynthesizer {
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";
    private static SpeechSynthesizer instance;
    private SpeechSynthesizerListener listener;
    private int utteranceCount;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
    }

    public void setAppId(String appId) {
    }

    public void setApiKey(String apiKey, String secretKey) {
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setParam(String key, String value) {
    }

    public void initTts(TtsMode mode) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public void setStereoVolume(float left, float right) {
    }

    /**
     * Fires the four callbacks at once on the caller's thread and plays nothing, whereas the Baidu
     * SDK synthesizes and speaks asynchronously.
     */
    public void speak(String text) {
        String utteranceId = String.valueOf(utteranceCount++);
        if (listener != null) {
            listener.onSynthesizeStart(utteranceId);
            listener.onSynthesizeFinish(utteranceId);
            listener.onSpeechStart(utteranceId);
            listener.onSpeechFinish(utteranceId);
        }
    }

    public void stop() {
    }

    public void release() {
        listener = null;
    }
}
