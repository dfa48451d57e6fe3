/*
 * Measures loudness from the microphone. startRecording checks the RECORD_AUDIO permission, opens
 * a mono 16-bit 8000 Hz AudioRecord and starts a background thread that reads while the volatile
 * recording flag is true. Each read becomes one level number posted to the handler, and then the
 * thread sleeps 100 ms. stopRecording clears the flag, then stops and releases the recorder and
 * drops the field.
 */
package com.pelvaro.smokepay.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

/**
 * 录音测音量（肺活量）：录音期间每100毫秒把音量等级（分贝/10）作为 Message.what 发给 handler
 */
public class AudioRecorder {

    private static final int SAMPLE_RATE = 8000;

    private Handler handler;
    private AudioRecord audioRecord;
    /**
     * Volatile, so the reading thread sees the false written by stopRecording and leaves its loop.
     */
    private volatile boolean recording;

    public AudioRecorder(Handler handler) {
        this.handler = handler;
    }

    /**
     * 开始录音，没有录音权限或录音设备打不开时抛出异常
     */
    public void startRecording(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("no RECORD_AUDIO permission");
        }
        // The smallest buffer the device accepts for this format; it also sizes the short array
        // the thread reads into.
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // The thread keeps this local reference, so stopRecording setting the field to null does
        // not change what the loop reads from.
        final AudioRecord record = audioRecord;
        record.startRecording();
        recording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                short[] buffer = new short[bufferSize];
                while (recording) {
                    int read = record.read(buffer, 0, bufferSize);
                    if (read > 0) {
                        long sum = 0;
                        for (int i = 0; i < read; i++) {
                            // Each square fits in an int, since the largest is 32768 squared,
                            // 1073741824; the long sum takes the total over many samples.
                            sum += buffer[i] * buffer[i];
                        }
                        double mean = sum / (double) read;
                        // Mean power in decibels, then divided by 10 in integer math: mean 1000
                        // gives 30, so level 3; mean 50000 gives 46.99, cast to 46, level 4. A
                        // mean of 1 or below maps to 0, which also keeps log10 away from zero.
                        int level = mean > 1 ? (int) (10 * Math.log10(mean)) / 10 : 0;
                        handler.sendEmptyMessage(level);
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop just as a cleared flag does.
                        break;
                    }
                }
            }
        }).start();
    }

    public void stopRecording() {
        recording = false;
        if (audioRecord != null) {
            // stop is called only while recording; release runs either way, and the field is
            // cleared so a second call does nothing.
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
            audioRecord.release();
            audioRecord = null;
        }
    }
}
