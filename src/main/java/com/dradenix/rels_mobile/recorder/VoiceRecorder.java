/*
 * Records mono 16 kHz 16-bit PCM from the default audio source into a wave file. start sizes the
 * buffer from the platform minimum, builds and opens a WaveWriter, begins capture, and then starts
 * a background thread that reads chunks and hands them to the writer while the shared flag stays
 * set. stop clears the flag and stops capture, then waits for that thread to end. After that it
 * closes the writer, which produces the final file, and releases the recorder. start must run
 * before stop on each instance.
 */
package com.dradenix.rels_mobile.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import java.io.File;
import java.util.Arrays;

public class VoiceRecorder {
    private static final int RECORDER_SAMPLERATE = 16000;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static final int RECORDER_BPP = 16;
    private AudioRecord audioRecord;
    private int bufferSize = 0;
    /**
     * Shared with the recording thread and volatile, so the loop sees the value that stop sets on
     * another thread.
     */
    private volatile Boolean isRecording = false;
    private File outputFile;
    private WaveWriter waveWriter;
    private Thread recordingThread;

    public VoiceRecorder(File file) {
        this.outputFile = file;
    }

    public void start() {
        this.bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, bufferSize);
        this.waveWriter = new WaveWriter.Builder()
                .setOutputFile(outputFile)
                .setByteRate(RECORDER_SAMPLERATE * 2)
                .setSampleRate(RECORDER_SAMPLERATE)
                .setChannels(1)
                .setBufferSize(bufferSize)
                .setBitsPerSample(RECORDER_BPP)
                .build();
        this.waveWriter.open();
        audioRecord.startRecording();
        isRecording = true;
        recordingThread = new RecordingThread();
        recordingThread.start();
    }

    public void stop() {
        isRecording = false;
        audioRecord.stop();
        recordingThread.interrupt();
        // The writer is closed and the recorder released only once the loop has ended.
        try {
            recordingThread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt status, and the writer is still closed afterwards even if the
            // wait was cut short.
            Thread.currentThread().interrupt();
        }
        this.waveWriter.close();
        audioRecord.release();
    }

    private class RecordingThread extends Thread {
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
            // Each read fills at most bufferSize bytes, which is the platform minimum for this
            // format.
            byte[] audioData = new byte[bufferSize];

            while (isRecording) {
                int bytesRead = audioRecord.read(audioData, 0, audioData.length);

                // Only the bytes read are written; error codes write nothing.
                if (bytesRead > 0) {
                    waveWriter.write(Arrays.copyOf(audioData, bytesRead));
                }
            }
        }
    }

    public static class Builder {
        public File outputFile;

        public Builder setOutputFile(File file) {
            this.outputFile = file;
            return this;
        }

        public VoiceRecorder build() {
            return new VoiceRecorder(this.outputFile);
        }
    }
}
