/*
 * Receives every synthesis and playback callback from the Baidu speech synthesizer SDK and only
 * writes each event to the debug log under one tag. It drives no playback, keeps no state, and
 * discards the audio bytes and the progress index passed with them.
 */
package com.torvovex.helper.activity;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.torvovex.helper.utils.AppLog;

public class BaiduTtsListener implements SpeechSynthesizerListener {

    @Override
    public void onSynthesizeStart(String s) {
        AppLog.debug("BaiduTTsListener", "onSynthesizeStart:" + s);
    }

    @Override
    public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {
        AppLog.debug("BaiduTTsListener", "onSynthesizeDataArrived:" + s);
    }

    @Override
    public void onSynthesizeFinish(String s) {
        AppLog.debug("BaiduTTsListener", "onSynthesizeFinish:" + s);
    }

    @Override
    public void onSpeechStart(String s) {
        AppLog.debug("BaiduTTsListener", "onSpeechStart:" + s);
    }

    @Override
    public void onSpeechProgressChanged(String s, int i) {
        AppLog.debug("BaiduTTsListener", "onSpeechProgressChanged:" + s + "i:" + i);
    }

    @Override
    public void onSpeechFinish(String s) {
        AppLog.debug("BaiduTTsListener", "onSpeechFinish:" + s);
    }

    @Override
    public void onError(String s, SpeechError speechError) {
        // Only the error's description is logged; the utterance id in s is dropped.
        AppLog.debug("BaiduTTsListener", "onError:" + speechError.description);
    }
}
