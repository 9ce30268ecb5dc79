// Stand-in for React Native's native part (its C++ bridge and JS engine), which cannot load on
// the JVM: a Robolectric shadow, listed in src/test/resources/robolectric.properties.
package com.dradenix.mobile.shadows;

import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.ReadableArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the JS engine: it keeps each call that reached JS, a JS module's function
 * ("RCTDeviceEventEmitter.emit") or a callback ("callback:<id>"), with its arguments.
 */
@Implements(className = "com.facebook.react.bridge.CatalystInstanceImpl", isInAndroidSdk = false)
public class ShadowCatalystInstanceImpl {
  public static final List<JsCall> calls = new CopyOnWriteArrayList<>();

  public static class JsCall {
    public final String name;
    public final ReadableArray args;

    JsCall(String name, NativeArray args) {
      this.name = name;
      this.args = (ReadableArray) args;
    }
  }

  @Implementation
  protected void jniCallJSFunction(String module, String method, NativeArray arguments) {
    // React Native hands this call to its JS engine natively; here it is only recorded in calls
    // and no JS runs.
    calls.add(new JsCall(module + "." + method, arguments));
  }

  @Implementation
  protected void jniCallJSCallback(int callbackID, NativeArray arguments) {
    calls.add(new JsCall("callback:" + callbackID, arguments));
  }
}
