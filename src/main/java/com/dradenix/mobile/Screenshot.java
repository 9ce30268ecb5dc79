/*
 * Captures the current activity's window as a JPEG and resolves the promise with it as a Base64
 * string.
 */
package com.dradenix.mobile;

import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.ByteArrayOutputStream;

public class Screenshot extends ReactContextBaseJavaModule {
    public Screenshot(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    private Bitmap getScreenshot() {
      View decorView = getCurrentActivity().getWindow().getDecorView();
      // The drawing cache is turned on only long enough to copy its bitmap, then turned off again.
      decorView.setDrawingCacheEnabled(true);
      Bitmap bitmap = Bitmap.createBitmap(decorView.getDrawingCache());
      decorView.setDrawingCacheEnabled(false);
      return bitmap;
    }

    private String imageToBase64() {
      Bitmap bitmap = getScreenshot();
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // Quality 50 out of 100 keeps the encoded string smaller at some cost in detail.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
      byte[] imageBytes = baos.toByteArray();
      // Base64.DEFAULT inserts a line break every 76 characters, so the result is not a
      // single-line string.
      return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    @ReactMethod
    public void captureScreen(Promise promise) {
      promise.resolve(imageToBase64());
    }

    @Override
    public String getName() {
      return "Screenshot";
    }
}
