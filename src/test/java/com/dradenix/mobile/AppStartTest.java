/*
 * Starts the app through Host and checks that SplashActivity hands its intent's data and action on
 * to MainActivity and then finishes. It also checks that the app's modules and view manager are
 * registered and that the JS app is run. The second test launches SplashActivity with an empty
 * intent.
 */
package com.dradenix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.react.uimanager.UIManagerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** App start and module registration. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
  @Test
  public void launcherHandsDeepLinkToMainActivityWhoseHostHoldsTheModules() {
    Host host = new Host();
    assertEquals(MainActivity.class.getName(), host.started.getComponent().getClassName());
    assertEquals(Host.DEEP_LINK, host.started.getData());
    assertEquals(Intent.ACTION_VIEW, host.started.getAction());
    assertTrue(host.splash.get().isFinishing());
    // Each name must find a module whose getName returns that same name, because that is how JS
    // looks the module up.
    for (String name : new String[] {"LessonAssets", "Recorder", "Shake", "Screenshot", "RNConfig", "UploadRequest", "Device"}) {
      assertEquals(name, host.context.getCatalystInstance().getNativeModule(name).getName());
    }
    assertTrue(host.context.getNativeModule(UIManagerModule.class).getViewManagerRegistry_DO_NOT_USE()
        .get("LessonWebView") instanceof LessonWebViewManager);
    // The component that is run must match MainActivity's getMainComponentName.
    assertEquals("Dradenix", Host.last("AppRegistry.runApplication").getString(0));
  }

  @Test
  public void launchWithoutDataOrActionStillStartsMainActivity() {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup().get();
    Intent started = shadowOf(splash).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    // When the launch intent has no data and no action, none is invented for MainActivity.
    assertNull(started.getData());
    assertNull(started.getAction());
    assertTrue(splash.isFinishing());
  }
}
