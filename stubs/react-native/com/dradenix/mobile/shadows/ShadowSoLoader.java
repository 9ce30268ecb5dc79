// Stand-in for React Native's native part (its C++ bridge and JS engine), which cannot load on
// the JVM: a Robolectric shadow, listed in src/test/resources/robolectric.properties.
package com.dradenix.mobile.shadows;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * There are no native libraries here: init sets up no library sources, so that each load falls
 * through to System.loadLibrary, which Robolectric's instrumentation skips.
 */
@Implements(className = "com.facebook.soloader.SoLoader", isInAndroidSdk = false)
public class ShadowSoLoader {
  /**
   * The context and nativeExopackage arguments are ignored.
   */
  @Implementation
  protected static void init(Context context, boolean nativeExopackage) {
  }
}
