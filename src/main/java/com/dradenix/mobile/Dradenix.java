/*
 * Registers the app's own native pieces with React Native. When the bridge starts, it builds one
 * instance of each of seven native modules, all given the same application context, plus a single
 * LessonWebViewManager for the lesson view.
 */
package com.dradenix.mobile;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Dradenix implements ReactPackage {
  @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
     List<NativeModule> modules = new ArrayList<>();

     modules.add(new LessonAssets(reactContext));
     modules.add(new Recorder(reactContext));
     modules.add(new Shake(reactContext));
     modules.add(new Screenshot(reactContext));
     modules.add(new RNConfig(reactContext));
     modules.add(new UploadRequest(reactContext));
     modules.add(new Device(reactContext));
     return modules;
   }

   @Override
   public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
     // Arrays.asList returns a fixed-size list, so callers cannot add further managers to it.
     return Arrays.<ViewManager>asList(
       new LessonWebViewManager());
   }
}
