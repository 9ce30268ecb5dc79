/*
 * Runs the JS component "Dradenix", and tells the current Recorder it is ready when the audio
 * permission that Recorder asked for is granted.
 */
package com.dradenix.mobile;

import android.content.pm.PackageManager;

import com.facebook.react.ReactActivity;

/**
 * The React Native activity that SplashActivity starts. It also receives the permission result
 * that Recorder asks for.
 */
public class MainActivity extends ReactActivity {
  @Override
  protected String getMainComponentName() {
    return "Dradenix";
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // An empty or denied result does nothing. The length check keeps an empty array from throwing.
    if (requestCode == Recorder.RECORDER_PERMISSIONS_REQUEST_CODE
        && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      Recorder.currentInstance.onReady();
    }
  }
}
