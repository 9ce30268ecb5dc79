// Stand-in for React Native's native part (its C++ bridge and JS engine), which cannot load on
// the JVM: a Robolectric shadow, listed in src/test/resources/robolectric.properties.
package com.dradenix.mobile.shadows;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(className = "com.facebook.react.bridge.WritableNativeMap", isInAndroidSdk = false)
public class ShadowWritableNativeMap extends ShadowReadableNativeMap {
  @Implementation
  protected void putBoolean(String key, boolean value) {
    map.put(key, value);
  }

  @Implementation
  protected void putDouble(String key, double value) {
    map.put(key, value);
  }

  @Implementation
  protected void putInt(String key, int value) {
    map.put(key, (double) value);
  }

  @Implementation
  protected void putNull(String key) {
    map.put(key, null);
  }

  @Implementation
  protected void putString(String key, String value) {
    map.put(key, value);
  }

  @Implementation
  protected void putNativeMap(String key, ReadableNativeMap value) {
    // Keeps the map object itself; React Native's native put moves its contents, so there the
    // source must not be reused.
    map.put(key, value);
  }

  @Implementation
  protected void putNativeArray(String key, ReadableNativeArray value) {
    map.put(key, value);
  }

  @Implementation
  protected void mergeNativeMap(ReadableNativeMap source) {
    map.putAll(((ShadowReadableNativeMap) Shadow.extract(source)).map);
  }
}
