/*
 * Records the student's voice from the microphone into a single file and hands it to JavaScript as
 * Base64. A two-value state guards the calls: startRecord acts only when STOPPED, and stopRecord
 * acts only when RECORDING. Results and failures go out as "recorder:" events on the native app
 * emitter, not as promise results. Every take overwrites recording.m4a in the app's files
 * directory.
 */
package com.dradenix.mobile;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FileUtils;

public class Recorder extends ReactContextBaseJavaModule {
    /**
     * Set by the constructor, so it holds the most recently created module.
     */
    public static Recorder currentInstance;
    private enum STATE {
        STOPPED,
        RECORDING
    }
    private String TAG = "Recorder";
    private STATE state;
    private MediaRecorder recorder;
    /**
     * Passed to requestPermissions to identify the microphone permission request.
     */
    public static final int RECORDER_PERMISSIONS_REQUEST_CODE = 1;
    private ReactApplicationContext context;
    private File studentRecording;

    public Recorder(ReactApplicationContext reactContext) {
        super(reactContext);
        this.state = STATE.STOPPED;
        context = reactContext;
        File filesDirectory = context.getFilesDir();
        studentRecording = new File(filesDirectory + "/recording.m4a");
        this.currentInstance = this;
    }

    private void setState(STATE state) {
        this.state = state;
    }

    public void sendEvent(String name, WritableMap payload) {
        context
          .getJSModule(RCTNativeAppEventEmitter.class)
          .emit(name, payload);
    }

    public void onReady() {
        sendEvent("recorder:ready", null);
    }

    @ReactMethod
    public void audioSetup() {

        // When the permission is missing, the system request is started and this call sends no
        // "recorder:ready" event.
        if (ContextCompat.checkSelfPermission(this.getCurrentActivity(), Manifest.permission.RECORD_AUDIO) !=
            PackageManager.PERMISSION_GRANTED) {
         ActivityCompat.requestPermissions(this.getCurrentActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, RECORDER_PERMISSIONS_REQUEST_CODE);
        } else {
            onReady();
        }
    }

    @ReactMethod
    public void startRecord() {
        if (state == STATE.STOPPED) {
            // MediaRecorder needs its setup in this order: source, then output format, then file
            // and encoder, then prepare and start.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(studentRecording.toString());
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Mono AAC at a 16 kHz sample rate and 16,000 bits per second, inside an MPEG-4
            // container.
            recorder.setAudioChannels(1);
            recorder.setAudioSamplingRate(16000);
            recorder.setAudioEncodingBitRate(16000);
            try {
                recorder.prepare();
                recorder.start();
                setState(STATE.RECORDING);
                sendEvent("recorder:recording-started",null);

            } catch (IOException ioe) {
                // The failed recorder is released and the state stays STOPPED, so startRecord can
                // be called again.
                recorder.release();
                sendRecorderError(ioe.getMessage());
            }
        }
    }

    @ReactMethod
    public void stopRecord() {
        if (state == STATE.RECORDING) {
            setState(STATE.STOPPED);
            // stop() runs 500 ms later on a Timer thread. If reading the file fails, the event is
            // still sent, without a "data" key. The timer owns this take's recorder, so a new take
            // or a cleanup in the meantime leaves it alone.
            final MediaRecorder recorder = this.recorder;
            this.recorder = null;
            new Timer().schedule(new TimerTask() {
            @Override
                public void run() {
                    recorder.stop();
                    WritableMap recordPayload = new WritableNativeMap();
                    String base64Encoded = "";

                    try {
                        // Base64.DEFAULT inserts a line break every 76 characters of output.
                        base64Encoded = Base64.encodeToString(FileUtils.readFileToByteArray(studentRecording), Base64.DEFAULT);
                        recordPayload.putString("data", base64Encoded);
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                    sendEvent("recorder:recording-stopped", recordPayload);
                    recorder.release();
                }
            }, 500);
        }
    }

    @ReactMethod
    public void cleanupRecorder() {
        // stopRecord clears this field, so a take already being stopped by its timer is not
        // touched here.
        if (recorder != null) {
            if (state != STATE.STOPPED) {
                // A take still recording is stopped without reading the file, so no
                // "recorder:recording-stopped" event follows.
                recorder.stop();
                setState(STATE.STOPPED);
            }
            recorder.release();
            recorder = null;
        }
    }

    private void sendRecorderError(String message) {
        Log.d(TAG, message);
        WritableMap error = new WritableNativeMap();
        // JavaScript receives this as {key: "recorder_error", error_details: message}.
        error.putString("key", "recorder_error");
        error.putString("error_details", message);
        sendEvent("recorder:error", error);
    }

    @Override
    public String getName() {
        return "Recorder";
    }
}
