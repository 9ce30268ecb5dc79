// Stand-in for React Native's native part (its C++ bridge and JS engine), which cannot load on
// the JVM: a Robolectric shadow, listed in src/test/resources/robolectric.properties.
package com.dradenix.mobile.shadows;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Keeps a native map's entries in a Java map; numbers are kept as Double, as JS has them. */
@Implements(className = "com.facebook.react.bridge.ReadableNativeMap", isInAndroidSdk = false)
public class ShadowReadableNativeMap {
  protected final Map<String, Object> map = new LinkedHashMap<>();

  @Implementation
  protected String[] importKeys() {
    // Native in React Native; here the keys come from map in insertion order.
    return map.keySet().toArray(new String[0]);
  }

  @Implementation
  protected Object[] importValues() {
    return map.values().toArray();
  }

  @Implementation
  protected Object[] importTypes() {
    return map.values().stream().map(ShadowReadableNativeMap::typeOf).toArray();
  }

  static ReadableType typeOf(Object value) {
    if (value == null) {
      return ReadableType.Null;
    } else if (value instanceof Boolean) {
      return ReadableType.Boolean;
    } else if (value instanceof Number) {
      return ReadableType.Number;
    } else if (value instanceof String) {
      return ReadableType.String;
    } else if (value instanceof ReadableMap) {
      return ReadableType.Map;
    } else if (value instanceof ReadableArray) {
      return ReadableType.Array;
    }
    throw new IllegalArgumentException("not a JS value: " + value);
  }
}
