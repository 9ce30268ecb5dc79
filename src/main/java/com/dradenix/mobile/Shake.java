/*
 * Turns device shakes into a "deviceShaken" event for JavaScript. It uses React Native's
 * ShakeDetector on the device's sensors from the moment the module is built until invalidate stops
 * it.
 */
package com.dradenix.mobile;

import android.content.Context;
import android.hardware.SensorManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.common.ShakeDetector;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class Shake extends ReactContextBaseJavaModule {
  private final ShakeDetector mShakeDetector;
  private ReactApplicationContext context;

  public Shake(ReactApplicationContext reactContext) {
    super(reactContext);
    this.context = reactContext;
    this.mShakeDetector = new ShakeDetector(
      new ShakeDetector.ShakeListener() {
        @Override
        public void onShake() {
          sendEvent();
        }
      });

    // Detection starts in the constructor, so shakes are reported without any call from
    // JavaScript.
    this.mShakeDetector.start((SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE));
  }

  @Override
  public void invalidate() {
    // A JS reload makes a new module, which starts its own detector.
    this.mShakeDetector.stop();
  }

  public void sendEvent() {
    // The event has no payload; listeners only learn that a shake happened.
    this.context
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit("deviceShaken", null);
  }

  @Override
  public String getName() {
      return "Shake";
  }
}
