/*
 * Hosts the Turbo navigation graph for a React Native app and reports back to the JavaScript side.
 * Closing, whether from the toolbar close icon or a back press at the root page, emits
 * "turboClose" and finishes the activity. A visit error emits "turboError" and shows a dialog
 * whose text comes from intent extras and whose button closes the activity. Events travel through
 * the device event emitter of the application's current React context.
 */
package com.dradenix.mobile.turbo.main

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.facebook.react.bridge.Arguments
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.dradenix.mobile.MainApplication
import com.dradenix.mobile.R
import com.dradenix.mobile.turbo.util.isRoot
import dev.hotwire.turbo.delegates.TurboActivityDelegate
import java.util.Objects

class TurboActivity : AppCompatActivity(), dev.hotwire.turbo.activities.TurboActivity {

    override lateinit var delegate: TurboActivityDelegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Points Turbo navigation at the main_nav_host container inflated just above.
        delegate = TurboActivityDelegate(this, R.id.main_nav_host)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The flag is read after the default back handling has run, and it still holds the value
        // set by the last page whose toolbar was initialized.
        if (isRoot()) onClosePress()
    }

    fun onClosePress() {
        sendEvent("turboClose")
        finish()
    }

    fun onError() {
      sendEvent("turboError")
      val builder: AlertDialog.Builder = AlertDialog.Builder(this)
      builder.setMessage(intent.getStringExtra("errorMessage"))
        builder.setNeutralButton(intent.getStringExtra("errorButton")) {
            _, _ ->
            onClosePress()
        }
      builder.show()
    }

    private fun sendEvent(name: String) {
      val params = Arguments.createMap().apply {
        // Every event carries the same fixed property, so only the event name differs.
        putString("eventProperty", "someValue")
      }

      val app: MainApplication = Objects.requireNonNull(application) as MainApplication
      val reactInstanceManager = app.reactNativeHost.reactInstanceManager
      // This throws NullPointerException when React has no current context, before finish() or the
      // dialog is reached.
      val reactContext = reactInstanceManager.currentReactContext!!

      reactContext
          .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
          .emit(name, params)
    }

}
