/*
 * Records through VoiceRecorder while Robolectric's AudioRecord shadow reads from a source that
 * writes a running byte counter. The test then reads the file back and checks two things. The
 * bytes after the 44-byte header must be exactly that counter sequence, and the header must
 * describe 16 kHz mono 16-bit PCM with sizes that match the data. It also checks that no
 * take.wav.temp is left, and that a WaveWriter aimed at a missing folder leaves no file.
 */
package com.dradenix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradenix.rels_mobile.recorder.VoiceRecorder;
import com.dradenix.rels_mobile.recorder.WaveWriter;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/** VoiceRecorder: a start/stop leaves a WAV file whose header matches its PCM data. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecorderTest {
  @Test
  public void recordingLeavesAWaveFileWithAMatchingHeader() throws Exception {
    // The microphone: each read fills the buffer, continuing a rising byte pattern.
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      // Kept across reads, so the pattern continues from one buffer to the next and wraps from 127
      // to -128, just as (byte) i does below.
      private byte next;

      @Override
      public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        for (int i = offset; i < offset + size; i++) {
          data[i] = next++;
        }
        try {
          // Each read takes about 5 ms, so the 100 ms recording yields a limited number of
          // buffers.
          Thread.sleep(5);
        } catch (InterruptedException ignored) {
        }
        // Reports the whole requested size as read.
        return size;
      }
    });
    File wav = new File(RuntimeEnvironment.getApplication().getFilesDir(), "take.wav");
    VoiceRecorder recorder = new VoiceRecorder.Builder().setOutputFile(wav).build();
    recorder.start();
    // Leaves time for several 5 ms reads before stop.
    Thread.sleep(100);
    recorder.stop();

    byte[] file = Files.readAllBytes(wav.toPath());
    assertFalse(new File(wav + ".temp").exists());
    // Everything after the 44-byte header is PCM. Since the counter starts at 0, byte i must equal
    // (byte) i, which fails if any buffer was dropped, repeated or reordered, or if the header
    // overwrote data.
    byte[] pcm = Arrays.copyOfRange(file, 44, file.length);
    assertTrue(pcm.length > 0);
    for (int i = 0; i < pcm.length; i++) {
      assertEquals((byte) i, pcm[i]);
    }
    ByteBuffer header = ByteBuffer.wrap(file, 0, 44).order(ByteOrder.LITTLE_ENDIAN);
    assertEquals("RIFF", new String(file, 0, 4, "US-ASCII"));
    // The RIFF size counts everything after its own first 8 bytes: 36 header bytes plus the data,
    // so 1,000 data bytes give 1,036.
    assertEquals(pcm.length + 36, header.getInt(4));
    assertEquals("WAVEfmt ", new String(file, 8, 8, "US-ASCII"));
    // A 16-byte fmt chunk, format 1 (PCM), 1 channel.
    assertEquals(16, header.getInt(16));
    assertEquals(1, header.getShort(20));
    assertEquals(1, header.getShort(22));
    // 16000 samples a second times 2 bytes per mono 16-bit frame gives the byte rate of 32000 and
    // the block align of 2.
    assertEquals(16000, header.getInt(24));
    assertEquals(32000, header.getInt(28));
    assertEquals(2, header.getShort(32));
    assertEquals(16, header.getShort(34));
    assertEquals("data", new String(file, 36, 4, "US-ASCII"));
    // The data chunk's size must equal the PCM length actually found after the header.
    assertEquals(pcm.length, header.getInt(40));

    // A writer whose folder is missing writes and closes nothing.
    File nowhere = new File(wav.getParentFile(), "missing/take.wav");
    WaveWriter writer = new WaveWriter.Builder().setOutputFile(nowhere).setBufferSize(4).build();
    // None of open, write or close may throw here; an exception would fail the test before the
    // final check.
    writer.open();
    writer.write(new byte[4]);
    writer.close();
    assertFalse(nowhere.exists());
  }
}
