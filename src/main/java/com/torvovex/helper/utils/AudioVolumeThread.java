/*
 * Background thread that records 16-bit mono microphone audio at 8000 Hz. For each buffer read, it
 * logs the mean of the squared samples as a loudness figure, until stopRecording clears the flag.
 * The recorder is then stopped and released. The constructor builds the AudioRecord with the
 * platform's minimum buffer size.
 */
package com.torvovex.helper.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioVolumeThread extends Thread{

    private AudioRecord mRecord;
    private volatile boolean isRecord;
    private int         mBufSize;
    private static int mSampleRateHz = 8000;

    public AudioVolumeThread(){

        isRecord = false;
        mBufSize = AudioRecord.getMinBufferSize(mSampleRateHz,AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRateHz,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufSize);
    }

    @Override
    public void run() {
        super.run();
        mRecord.startRecording();
        // getMinBufferSize counts bytes and each 16-bit sample takes two, so the buffer holds half
        // as many shorts.
        short[] buffer = new short[mBufSize / 2];
        isRecord = true;
        while (isRecord == true) {

            int readSize = mRecord.read(buffer, 0, buffer.length);
            long v = 0;
            // 将 buffer 内容取出，进行平方和运算
            for (int i = 0; i < readSize; i++) {
                // The product is computed as an int, and even the extreme case 32767 * 32767 ≈
                // 1.07e9 fits. The running sum is kept in a long.
                v += buffer[i] * buffer[i];
            }
            // A readSize of 0 gives 0 / 0f, which logs NaN.
            AppLog.debug("aaaaaspl", String.valueOf(v / (float) readSize));
        }

        // Runs once the loop ends. After release this AudioRecord can't be used again, so
        // recording again needs a new thread instance.
        mRecord.stop();
        mRecord.release();
    }

    public void stopRecording(){
        isRecord = false;
    }

    /**
     * isRecord becomes true only inside run, so this check lets start through until the thread has
     * begun recording.
     */
    @Override
    public void start() {
        if (!isRecord) {
            super.start();
        }
    }
}
