// Stand-in for React Native's native part (its C++ bridge and JS engine), which cannot load on
// the JVM: a Robolectric shadow, listed in src/test/resources/robolectric.properties.
package com.dradenix.mobile.shadows;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Keeps a native array's items in a Java list; numbers are kept as Double, as JS has them. */
@Implements(className = "com.facebook.react.bridge.ReadableNativeArray", isInAndroidSdk = false)
public class ShadowReadableNativeArray {
  protected final List<Object> list = new ArrayList<>();

  @Implementation
  protected Object[] importArray() {
    // Native in React Native; here only the items pushed into list.
    return list.toArray();
  }

  @Implementation
  protected Object[] importTypeArray() {
    return list.stream().map(ShadowReadableNativeMap::typeOf).toArray();
  }
}
