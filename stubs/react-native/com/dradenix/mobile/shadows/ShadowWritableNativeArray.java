// Stand-in for React Native's native part (its C++ bridge and JS engine), which cannot load on
// the JVM: a Robolectric shadow, listed in src/test/resources/robolectric.properties.
package com.dradenix.mobile.shadows;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.facebook.react.bridge.WritableNativeArray", isInAndroidSdk = false)
public class ShadowWritableNativeArray extends ShadowReadableNativeArray {
  @Implementation
  protected void pushNull() {
    list.add(null);
  }

  @Implementation
  protected void pushBoolean(boolean value) {
    list.add(value);
  }

  @Implementation
  protected void pushDouble(double value) {
    list.add(value);
  }

  @Implementation
  protected void pushInt(int value) {
    list.add((double) value);
  }

  @Implementation
  protected void pushString(String value) {
    list.add(value);
  }

  @Implementation
  protected void pushNativeArray(ReadableNativeArray value) {
    // Keeps the pushed array object itself; React Native moves its contents in natively, so there
    // the source must not be reused.
    list.add(value);
  }

  @Implementation
  protected void pushNativeMap(ReadableNativeMap value) {
    list.add(value);
  }
}
