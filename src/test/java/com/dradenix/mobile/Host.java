/*
 * Brings up the whole app in Robolectric and lets a test play the JS side. The constructor resets
 * shared state, launches SplashActivity and builds MainActivity from the intent it starts. It then
 * waits until the React context exists and the JS app has been run. Each promise from promise()
 * gets a pair of callback ids, which resolved() and rejected() later look up among the calls
 * recorded by ShadowCatalystInstanceImpl. events() and last() read that same record, and every
 * wait goes through waitFor.
 */
package com.dradenix.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dradenix.mobile.shadows.ShadowCatalystInstanceImpl;
import com.dradenix.mobile.shadows.ShadowCatalystInstanceImpl.JsCall;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.modules.core.ReactChoreographer;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as Android does (the launcher intent for SplashActivity, then the activity it
 * starts) and stands in for the JS side: it calls module methods with promises whose results,
 * like events, arrive at the JS engine's stand-in (ShadowCatalystInstanceImpl).
 */
final class Host {
  static final Uri DEEP_LINK = Uri.parse("dradenix://lessons/42");

  final ActivityController<SplashActivity> splash;
  final Intent started;
  final ActivityController<MainActivity> main;
  final ReactContext context;
  /**
   * Counts the callback ids handed out so far. Each promise takes two, so this value is always
   * odd.
   */
  private int nextCallbackId = 1;

  Host() {
    // React Native draws on every frame: frames come only as a test moves the clock on.
    ShadowChoreographer.setPaused(true);
    // The recorded calls are static and outlive a test, so they are emptied before this app
    // starts.
    ShadowCatalystInstanceImpl.calls.clear();
    // Each test is a new app process: React Native's choreographer singleton starts anew too.
    ReflectionHelpers.setStaticField(ReactChoreographer.class, "sInstance", null);
    ReactChoreographer.initialize();
    Intent launcher = new Intent(Intent.ACTION_VIEW, DEEP_LINK)
        .addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName("com.dradenix.mobile", SplashActivity.class.getName());
    splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
    // Robolectric only records SplashActivity's start request. The test takes that request and
    // builds MainActivity from it itself.
    started = shadowOf(splash.get()).getNextStartedActivity();
    main = Robolectric.buildActivity(MainActivity.class, started).setup();
    // The React context is null until React Native has built it, so this keeps pumping the looper
    // until it appears.
    context = waitFor(() -> ((MainApplication) main.get().getApplication())
        .getReactNativeHost().getReactInstanceManager().getCurrentReactContext());
    // The root view joins the host once it is measured, and then runs the app's component.
    waitFor(() -> last("AppRegistry.runApplication"));
  }

  /** The module that JS reaches by this name. */
  @SuppressWarnings("unchecked")
  <T extends NativeModule> T module(String name) {
    return (T) context.getCatalystInstance().getNativeModule(name);
  }

  /** A promise as the bridge makes it: resolve and reject are JS callbacks with their own ids. */
  Promise promise() {
    int id = nextCallbackId;
    // Resolve gets the odd id and reject the even one after it: the first promise uses 1 and 2,
    // the second 3 and 4.
    nextCallbackId += 2;
    return new PromiseImpl(new CallbackImpl(context.getCatalystInstance(), id),
        new CallbackImpl(context.getCatalystInstance(), id + 1));
  }

  /** The arguments that the JS side got through the last promise's resolve callback. */
  ReadableArray resolved() {
    // After the first promise nextCallbackId is 3, so this waits for callback:1. Only the most
    // recent promise's answer can be read this way.
    return waitFor(() -> last("callback:" + (nextCallbackId - 2)));
  }

  /** The arguments that the JS side got through the last promise's reject callback. */
  ReadableArray rejected() {
    return waitFor(() -> last("callback:" + (nextCallbackId - 1)));
  }

  /** The device events with this name that reached JS, each as the argument list of emit. */
  static List<ReadableArray> events(String emitter, String name) {
    // Calling name.equals keeps a call whose first argument is null from throwing.
    return ShadowCatalystInstanceImpl.calls.stream()
        .filter(call -> call.name.equals(emitter) && name.equals(call.args.getString(0)))
        .map(call -> call.args)
        .collect(Collectors.toList());
  }

  /**
   * Returns null when no call has that name, which lets waitFor treat the call as not yet arrived.
   * When several calls match, the latest one wins.
   */
  static ReadableArray last(String name) {
    ReadableArray found = null;
    for (JsCall call : ShadowCatalystInstanceImpl.calls) {
      if (call.name.equals(name)) {
        found = call.args;
      }
    }
    return found;
  }

  /** Runs the main looper, a frame at a time, until the value is there. */
  static <T> T waitFor(java.util.function.Supplier<T> value) {
    long end = System.currentTimeMillis() + 20_000;
    T result;
    while ((result = value.get()) == null) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      // Each pass moves the main looper on by one 16 ms frame. The short real sleep gives
      // background threads time to post their work.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    return result;
  }
}
