// Stand-in for the speech synthesis SDK's error report.
package com.baidu.tts.client;

public class SpeechError {
    public String description;
}
