/*
 * Builds a WAV file in two passes. While recording, raw PCM chunks are appended to a sibling file
 * with a .temp suffix. On close, that file's size is measured, a 44-byte RIFF header is written to
 * the real output, the PCM is copied after it, and the temporary file is deleted. open must come
 * before write and close, and the isOpen flag makes any out-of-order call log and do nothing. I/O
 * errors are printed rather than thrown. The Builder only collects the format values and passes
 * them to the constructor.
 */
package com.dradenix.rels_mobile.recorder;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WaveWriter {
    private File outputFile;
    private long sampleRate;
    private int channels;
    private long byteRate;
    private int bitsPerSample;
    private int bufferSize;
    private FileOutputStream outputStream;
    private File tempFile;
    private Boolean isOpen = false;
    private long audioLength = 0;
    /**
     * The RIFF size field holds the PCM length plus the 36 header bytes that follow that field,
     * and copyToWave recomputes it.
     */
    private long dataLength = 36; // 36 + 0
    private static String TAG = "WaveWriter";

    public WaveWriter(File file, long sampleRate, int channels, long byteRate, int bitsPerSample, int bufferSize) {
        this.outputFile = file;
        // Appends .temp to the full output path, so rec.wav becomes rec.wav.temp.
        this.tempFile = new File(file + ".temp");
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.byteRate = byteRate;
        this.bitsPerSample = bitsPerSample;
        this.bufferSize = bufferSize;
    }

    public void open() {
        try {
            this.outputStream = new FileOutputStream(tempFile);
            this.isOpen = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void write(byte[] data) {
        if (isOpen) {
            try {
                this.outputStream.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Cannot write wave file: file not open");
        }
    }

    public void close() {
        if (!isOpen) {
            Log.d(TAG, "Cannot close wave file: file not open");
            return;
        }
        try {
            this.outputStream.close();
            copyToWave();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Cleared even when closing or copying failed, so a second close only logs.
        this.isOpen = false;
    }

    private void copyToWave() {
        // Copies in chunks of the same size that the recorder uses for its reads.
        byte[] buffer = new byte[bufferSize];

        try (FileInputStream fileInputStream = new FileInputStream(tempFile);
             FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) {
            // The PCM length is the temp file's size, which is known only once writing has
            // finished, so the header is written at close. For example, 10 s of 16 kHz mono 16-bit
            // audio is 320000 bytes, which gives a RIFF size of 320036.
            this.audioLength = fileInputStream.getChannel().size();
            this.dataLength = this.audioLength + 36;

            fileOutputStream.write(this.getHeaders(), 0, 44);

            int bytesRead;
            while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }
            // The PCM is all in the wave file now.
            tempFile.delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private byte[] getHeaders() {
        byte[] output = new byte[44];

        output[0] = 'R';
        output[1] = 'I';
        output[2] = 'F';
        output[3] = 'F';
        // Sizes and rates are stored little-endian, lowest byte first. For example, 320036 =
        // 0x0004E224 is stored as 0x24, 0xE2, 0x04, 0x00.
        output[4] = (byte) (dataLength & 0xff);
        output[5] = (byte) ((dataLength >> 8) & 0xff);
        output[6] = (byte) ((dataLength >> 16) & 0xff);
        output[7] = (byte) ((dataLength >> 24) & 0xff);
        output[8] = 'W';
        output[9] = 'A';
        output[10] = 'V';
        output[11] = 'E';
        output[12] = 'f';
        output[13] = 'm';
        output[14] = 't';
        output[15] = ' ';
        // The fmt chunk is 16 bytes long, and the format code 1 in bytes 20 and 21 marks
        // uncompressed PCM.
        output[16] = 16;
        output[17] = 0;
        output[18] = 0;
        output[19] = 0;
        output[20] = 1;
        output[21] = 0;
        output[22] = (byte) channels;
        output[23] = 0;
        output[24] = (byte) (sampleRate & 0xff);
        output[25] = (byte) ((sampleRate >> 8) & 0xff);
        output[26] = (byte) ((sampleRate >> 16) & 0xff);
        output[27] = (byte) ((sampleRate >> 24) & 0xff);
        output[28] = (byte) (byteRate & 0xff);
        output[29] = (byte) ((byteRate >> 8) & 0xff);
        output[30] = (byte) ((byteRate >> 16) & 0xff);
        output[31] = (byte) ((byteRate >> 24) & 0xff);
        // Block align is the number of bytes per sample frame: 1 channel × 16 bits / 8 = 2.
        output[32] = (byte) (channels * bitsPerSample / 8);
        output[33] = 0;
        output[34] = (byte) bitsPerSample;
        output[35] = 0;
        output[36] = 'd';
        output[37] = 'a';
        output[38] = 't';
        output[39] = 'a';
        // The data chunk size is the PCM length alone, without any header bytes.
        output[40] = (byte) (audioLength & 0xff);
        output[41] = (byte) ((audioLength >> 8) & 0xff);
        output[42] = (byte) ((audioLength >> 16) & 0xff);
        output[43] = (byte) ((audioLength >> 24) & 0xff);

        return output;
    }

    public static class Builder {
        private File outputFile;
        private long sampleRate;
        private int channels;
        private long byteRate;
        private int bitsPerSample;
        private int bufferSize;

        public Builder setOutputFile(File file) {
            this.outputFile = file;
            return this;
        }

        public Builder setSampleRate(long sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public Builder setChannels(int channels) {
            this.channels = channels;
            return this;
        }

        public Builder setByteRate(long byteRate) {
            this.byteRate = byteRate;
            return this;
        }

        public Builder setBitsPerSample(int bitsPerSample) {
            this.bitsPerSample = bitsPerSample;
            return this;
        }

        public Builder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public WaveWriter build() {
            return new WaveWriter(outputFile, sampleRate, channels, byteRate, bitsPerSample, bufferSize);
        }
    }
}
