/*
 * Registers a native module "Turbo" whose open method starts TurboActivity on a new task. It
 * copies a fixed set of string options from the JS map into the intent's extras under the same
 * keys. The package adds no view managers.
 */
package com.dradenix.mobile;

import android.content.Intent;

import com.dradenix.mobile.turbo.main.TurboActivity;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Lets JS open the Turbo web screen. TurboActivity reads the options as intent extras and reports
 * "turboClose" and "turboError" back to JS.
 */
public class TurboPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.<NativeModule>singletonList(new Turbo(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

  public static class Turbo extends ReactContextBaseJavaModule {
    /**
     * These are the keys copied from the JS options, each to an extra of the same name. An option
     * that JS passes under any other key never reaches the activity.
     */
    private static final String[] EXTRAS = {"url", "baseUrl", "barTintColor", "errorMessage", "errorButton"};

    public Turbo(ReactApplicationContext reactContext) {
      super(reactContext);
    }

    @Override
    public String getName() {
      return "Turbo";
    }

    @ReactMethod
    public void open(ReadableMap options) {
      Intent intent = new Intent(getReactApplicationContext(), TurboActivity.class);
      // The activity is started from the application context rather than from an Activity, and
      // Android allows that only with FLAG_ACTIVITY_NEW_TASK.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      for (String extra : EXTRAS) {
        intent.putExtra(extra, options.getString(extra));
      }
      getReactApplicationContext().startActivity(intent);
    }
  }
}
