/*
 * Exposes the phone's manufacturer, model and Android release to JS as constants of a native
 * module named "Device". The values are read from android.os.Build when React Native asks the
 * module for its constants.
 */
package com.dradenix.mobile;

import android.os.Build;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives JS the device's basic facts.
 */
public class Device extends ReactContextBaseJavaModule {
  public Device(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "Device";
  }

  @Override
  public Map<String, Object> getConstants() {
    Map<String, Object> constants = new HashMap<>();
    constants.put("manufacturer", Build.MANUFACTURER);
    constants.put("model", Build.MODEL);
    constants.put("androidVersion", Build.VERSION.RELEASE);
    return constants;
  }
}
