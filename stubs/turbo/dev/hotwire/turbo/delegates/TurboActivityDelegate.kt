// Stand-in for Turbo Android (dev.hotwire.turbo), which no registry here serves: only the
// members this app calls, written from its callers.
package dev.hotwire.turbo.delegates

import androidx.appcompat.app.AppCompatActivity

/** Ties an activity to the nav host fragment, by its view id, that holds its Turbo session. */
class TurboActivityDelegate(val activity: AppCompatActivity, val currentNavHostFragmentId: Int)
