/*
 * Each sample goes to the file low byte first with no header, so the file holds bare PCM that no
 * MP3 reader takes, unlike the library, whose recorder writes MP3 frames to that file.
 */
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the MP3 recorder library, which records the microphone (a device these machines
 * lack) and encodes MP3 natively. This one reads the microphone through AudioRecord, writes the
 * samples into the given file as 16-bit mono PCM, with no encoding, and gives the volume of the
 * last samples read, from 0 to 100.
 */
public class MP3Recorder {

    private static final int SAMPLE_RATE = 44100;

    private final File mFile;
    private volatile boolean mRecording = false;
    private volatile int mVolume = 0;
    private Thread mThread;

    public MP3Recorder(File file) {
        mFile = file;
    }

    public void start() throws IOException {
        if (mRecording) {
            return;
        }
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        final short[] samples = new short[size / 2];
        final FileOutputStream out = new FileOutputStream(mFile);
        audioRecord.startRecording();
        mRecording = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = new byte[samples.length * 2];
                try {
                    while (mRecording) {
                        int read = audioRecord.read(samples, 0, samples.length);
                        if (read <= 0) {
                            continue;
                        }
                        long sum = 0;
                        for (int i = 0; i < read; i++) {
                            sum += samples[i] * samples[i];
                            bytes[2 * i] = (byte) samples[i];
                            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
                        }
                        mVolume = (int) (Math.sqrt(sum / (double) read) * 100 / 32768);
                        out.write(bytes, 0, read * 2);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    audioRecord.stop();
                    audioRecord.release();
                }
            }
        });
        mThread.start();
    }

    public void stop() {
        mRecording = false;
        if (mThread != null) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mThread = null;
        }
        mVolume = 0;
    }

    public int getVolume() {
        return mVolume;
    }
}
