// Stand-in for the speech synthesis SDK's engine modes.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE
}
