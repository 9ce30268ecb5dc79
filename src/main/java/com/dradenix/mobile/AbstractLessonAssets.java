/*
 * Abstract React Native bridge module base that stores the React context and leaves event
 * emission, by name and map payload, to subclasses.
 */
package com.dradenix.mobile;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;

abstract class AbstractLessonAssets extends ReactContextBaseJavaModule {
  public AbstractLessonAssets(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   * Subclasses define how the named event and its payload are delivered.
   */
  public abstract void sendEvent(String name, WritableMap params);
}
