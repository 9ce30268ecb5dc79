/*
 * Drives Recorder as JS would and reads the events it sends through RCTNativeAppEventEmitter. The
 * first test walks the permission request, its denial and its grant through MainActivity. It then
 * records once and checks that the stopped event carries the recorded file in base64. The second
 * covers setup with the permission already given, cleanup between takes, and a stop followed by
 * cleanup. The third makes prepare throw.
 */
package com.dradenix.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.util.Base64;

import com.facebook.react.bridge.ReadableArray;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/** Recorder, through MainActivity and the module the running host holds. */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
  private static final String[] AUDIO = {Manifest.permission.RECORD_AUDIO};

  /** A device whose encoder can't be prepared. */
  @Implements(MediaRecorder.class)
  public static class UnpreparableMediaRecorder extends ShadowMediaRecorder {
    @Override
    @Implementation
    protected void prepare() {
      // Robolectric's prepare declares no IOException, so the exception is thrown through
      // asUnchecked. Recorder then gets the checked exception it would get on a device.
      throw RecorderTest.<RuntimeException>asUnchecked(new IOException("no audio input"));
    }
  }

  /** MediaRecorder.prepare declares the IOException that its shadow's signature can't. */
  @SuppressWarnings("unchecked")
  private static <E extends Throwable> E asUnchecked(Throwable checked) throws E {
    // The cast is erased at runtime, so the IOException itself is thrown. E is inferred as
    // RuntimeException at the call, so no throws clause is needed.
    throw (E) checked;
  }

  private static List<ReadableArray> events(String name) {
    return Host.events("RCTNativeAppEventEmitter.emit", name);
  }

  @Test
  public void permissionGrantedThenRecordAndStopSendsTheRecording() throws IOException {
    Host host = new Host();
    Recorder recorder = host.module("Recorder");
    MainActivity activity = host.main.get();
    recorder.audioSetup();
    assertEquals(Recorder.RECORDER_PERMISSIONS_REQUEST_CODE,
        shadowOf(activity).getLastRequestedPermission().requestCode);
    // Without the permission, setup only asks for it and sends no ready event.
    assertTrue(events("recorder:ready").isEmpty());
    activity.onRequestPermissionsResult(Recorder.RECORDER_PERMISSIONS_REQUEST_CODE, AUDIO,
        new int[] {PackageManager.PERMISSION_DENIED});
    // A denied result sends nothing.
    assertTrue(events("recorder:ready").isEmpty());
    shadowOf(activity.getApplication()).grantPermissions(AUDIO);
    activity.onRequestPermissionsResult(Recorder.RECORDER_PERMISSIONS_REQUEST_CODE, AUDIO,
        new int[] {PackageManager.PERMISSION_GRANTED});
    assertEquals(1, events("recorder:ready").size());

    recorder.startRecord();
    recorder.startRecord();
    // A second start while recording sends no second started event.
    assertEquals(1, events("recorder:recording-started").size());
    // What the device's encoder writes, which Robolectric's MediaRecorder does not.
    byte[] audio = {0, 1, 2, 3, 127, -128, -1};
    Files.write(new File(host.context.getFilesDir(), "recording.m4a").toPath(), audio);
    recorder.stopRecord();
    // The stopped event comes later, so the test waits for it.
    Host.waitFor(() -> events("recorder:recording-stopped").isEmpty() ? null : true);
    ReadableArray stopped = events("recorder:recording-stopped").get(0);
    assertArrayEquals(audio, Base64.decode(stopped.getMap(1).getString("data"), Base64.DEFAULT));
  }

  @Test
  public void setupWithPermissionIsReadyAtOnceAndCleanupEndsTheTake() {
    Host host = new Host();
    Recorder recorder = host.module("Recorder");
    shadowOf(host.main.get().getApplication()).grantPermissions(AUDIO);
    recorder.audioSetup();
    // With the permission already granted, setup sends ready without asking.
    assertEquals(1, events("recorder:ready").size());
    recorder.startRecord();
    recorder.cleanupRecorder();
    recorder.cleanupRecorder();
    recorder.startRecord();
    // Cleanup ended the first take, so the next start counts again. The second cleanup in a row
    // throws nothing.
    assertEquals(2, events("recorder:recording-started").size());
    // A cleanup before the delayed stop has run leaves that stop its recorder.
    recorder.stopRecord();
    recorder.cleanupRecorder();
    Host.waitFor(() -> events("recorder:recording-stopped").isEmpty() ? null : true);
  }

  @Test
  @Config(shadows = UnpreparableMediaRecorder.class)
  public void aFailedPrepareSendsTheError() {
    Host host = new Host();
    Recorder recorder = host.module("Recorder");
    recorder.startRecord();
    ReadableArray error = events("recorder:error").get(0);
    assertEquals("recorder_error", error.getMap(1).getString("key"));
    assertEquals("no audio input", error.getMap(1).getString("error_details"));
    // The error's details are the exception's message, and no started event follows a failed
    // prepare.
    assertTrue(events("recorder:recording-started").isEmpty());
  }
}
