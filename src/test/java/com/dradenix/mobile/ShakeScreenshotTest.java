/*
 * Feeds accelerometer samples to the Shake module and counts the deviceShaken events sent to JS.
 * It also checks that Screenshot resolves a base64 JPEG the size of MainActivity's window.
 */
package com.dradenix.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Base64;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Shake and Screenshot, through the modules the running host holds. */
@RunWith(RobolectricTestRunner.class)
public class ShakeScreenshotTest {
  /** Eight accelerometer samples along x, 100 ms apart, in alternating directions. */
  private static int shakenAfterSamples(float force) {
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.SENSOR_SERVICE));
    // The device's accelerometer, there before the host builds its modules.
    sensors.addSensor(accelerometer);
    new Host();
    for (int i = 1; i <= 8; i++) {
      // Sensor timestamps are in nanoseconds, so i times 100,000,000 spaces the samples 100 ms
      // apart. x flips sign each sample, at -force for odd i and +force for even i, while z holds
      // Earth's gravity.
      sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
          .setSensor(accelerometer)
          .setTimestamp(i * 100_000_000L)
          .setValues(new float[] {i % 2 == 0 ? force : -force, 0, SensorManager.GRAVITY_EARTH})
          .build());
    }
    return Host.events("RCTDeviceEventEmitter.emit", "deviceShaken").size();
  }

  @Test
  public void aHardShakeIsSentToJs() {
    // Eight swings at 20 m/s² give exactly one event.
    assertEquals(1, shakenAfterSamples(20));
  }

  @Test
  public void aGentleMovementIsNot() {
    // The same swings at 5 m/s² give none.
    assertEquals(0, shakenAfterSamples(5));
  }

  @Test
  public void captureScreenResolvesAJpegOfTheWindow() throws Exception {
    Host host = new Host();
    host.<Screenshot>module("Screenshot").captureScreen(host.promise());
    byte[] jpeg = Base64.decode(host.resolved().getString(0), Base64.DEFAULT);
    // ImageIO returns null for bytes it can't read, so the size checks need a real image.
    BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
    View window = host.main.get().getWindow().getDecorView();
    assertEquals(window.getWidth(), image.getWidth());
    assertEquals(window.getHeight(), image.getHeight());
  }
}
