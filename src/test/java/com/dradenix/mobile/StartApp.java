/*
 * Launches the app under Robolectric through Host and prints what the start produced:
 * MainApplication's log lines, the intent Host reports as started, the native modules and view
 * managers React Native registered, and the arguments JS received in AppRegistry.runApplication.
 * Every value is read straight after new Host(), with no call in between, so the launch must be
 * complete once that constructor returns. Nothing is asserted; the run only prints.
 */
package com.dradenix.mobile;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric the way the launcher does and prints what came back. Not a
 * test (the test run leaves it out by its name): README, "Start the app".
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() {
    Host host = new Host();
    ReactInstanceManager manager = ((MainApplication) host.main.get().getApplication())
        .getReactNativeHost().getReactInstanceManager();
    ShadowLog.getLogs().stream().filter(log -> log.tag.endsWith("MainApplication"))
        .forEach(log -> System.out.println("log: " + log.tag + ": " + log.msg));
    // The suffix appears only when SplashActivity has called finish by this point.
    System.out.println("started: " + host.started.getComponent().getClassName()
        + " data=" + host.started.getData() + " action=" + host.started.getAction()
        + (host.splash.get().isFinishing() ? " (SplashActivity finished)" : ""));
    // Both lists are sorted so they print the same whatever order the modules and managers were
    // registered in.
    System.out.println("native modules: " + host.context.getCatalystInstance().getNativeModules()
        .stream().map(NativeModule::getName).sorted().collect(Collectors.joining(", ")));
    System.out.println("view managers: " + manager.getOrCreateViewManagers((ReactApplicationContext) host.context)
        .stream().map(ViewManager::getName).sorted().collect(Collectors.joining(", ")));
    System.out.println("JS call: AppRegistry.runApplication"
        + Host.last("AppRegistry.runApplication").toArrayList());
  }
}
