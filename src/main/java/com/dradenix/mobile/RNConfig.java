/*
 * Exposes build settings from the generated BuildConfig to JS as constants of a native module
 * named "RNConfig". JS can then branch on environment, debug state and version without a bridge
 * call.
 */
package com.dradenix.mobile;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives JS the app's build settings, under BuildConfig's field names.
 */
public class RNConfig extends ReactContextBaseJavaModule {
  public RNConfig(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "RNConfig";
  }

  @Override
  public Map<String, Object> getConstants() {
    Map<String, Object> constants = new HashMap<>();
    constants.put("APPLICATION_ID", BuildConfig.APPLICATION_ID);
    constants.put("BUILD_ENV", BuildConfig.BUILD_ENV);
    constants.put("BUILD_TYPE", BuildConfig.BUILD_TYPE);
    // DEBUG stays a Boolean and VERSION_CODE an Integer in the map, so JS receives a boolean and a
    // number rather than strings.
    constants.put("DEBUG", BuildConfig.DEBUG);
    constants.put("VERSION_CODE", BuildConfig.VERSION_CODE);
    constants.put("VERSION_NAME", BuildConfig.VERSION_NAME);
    return constants;
  }
}
