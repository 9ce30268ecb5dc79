// Stand-in for React Native's native part (its C++ bridge and JS engine), which cannot load on
// the JVM: a Robolectric shadow, listed in src/test/resources/robolectric.properties.
package com.dradenix.mobile.shadows;

import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Yoga's layout engine is native: configs and nodes get handles that are not 0, which the Java
 * side takes as allocated; every other Yoga call does nothing (com.facebook.yoga is instrumented).
 */
@Implements(className = "com.facebook.yoga.YogaNative", isInAndroidSdk = false)
public class ShadowYogaNative {
  /**
   * A counter only: nothing is allocated behind these handles, unlike Yoga, where each is a native
   * pointer.
   */
  private static final AtomicLong handles = new AtomicLong();

  @Implementation
  protected static long jni_YGConfigNewJNI() {
    return handles.incrementAndGet();
  }

  @Implementation
  protected static long jni_YGNodeNewJNI() {
    return handles.incrementAndGet();
  }

  @Implementation
  protected static long jni_YGNodeNewWithConfigJNI(long config) {
    return handles.incrementAndGet();
  }
}
