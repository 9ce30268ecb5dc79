/*
 * Boots the app process. It holds the ReactNativeHost that lists the native packages and the
 * JavaScript entry module. In onCreate it starts crash reporting, tries to update the security
 * provider, caps the AsyncStorage database and initialises native library loading.
 */
package com.dradenix.mobile;

import android.app.Application;
import android.content.Context;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Configuration;
import com.facebook.common.logging.FLog;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.storage.ReactDatabaseSupplier;
import com.facebook.soloader.SoLoader;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          // BuildConfig.DEBUG is false in this build, so React Native's developer support is off.
          return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          @SuppressWarnings("UnnecessaryLocalVariable")
          List<ReactPackage> packages = new PackageList(this).getPackages();
          // Autolinked packages come first, then the app's own; Dradenix supplies the lesson,
          // recorder and other native modules.
          packages.add(new Dradenix());
          packages.add(new TurboPackage());
          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  private static String TAG = "MainApplication";

  @Override
  public void onCreate() {
    super.onCreate();
    //       Obtain bugsnag configuration from manifest
    Configuration config = Configuration.load(MainApplication.this);

    /*
    * Assign constant env value to a field in bugsnag configuration
    */
    config.setReleaseStage(BuildConfig.BUILD_ENV);

    //     Adds bugsnag to the application providing the configuration
    Bugsnag.start(this, config);

    // Runs before React Native is set up, so the provider update is tried before any networking
    // from JavaScript.
    updateSecurityProviderIfNeeded();

    // 50*1024*1024 = 52,428,800 bytes, a 50 MiB ceiling for the AsyncStorage database.
    ReactDatabaseSupplier.getInstance(getApplicationContext()).setMaximumSize(50*1024*1024);
    // SoLoader has to be initialised before React Native loads its native libraries.
    SoLoader.init(this, /* native exopackage */ false);
      initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
  }

  private void updateSecurityProviderIfNeeded() {
    try {
      // Google Play services updates the platform security provider. If Play services is missing
      // or needs repair, the error is only logged and startup continues with the existing
      // provider.
      ProviderInstaller.installIfNeeded(getApplicationContext());
    }
    catch (GooglePlayServicesNotAvailableException e) {
      FLog.e(TAG, "Play services not available");
    }
    catch (GooglePlayServicesRepairableException e) {
      FLog.e(TAG, "Play services not repairable");
    }
  }

  private static void initializeFlipper(
      Context context, ReactInstanceManager reactInstanceManager) {
  }
}
