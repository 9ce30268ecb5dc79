// Stand-in for Turbo Android (dev.hotwire.turbo), which no registry here serves: only the
// members this app calls, written from its callers.
package dev.hotwire.turbo.activities

import dev.hotwire.turbo.delegates.TurboActivityDelegate

/** An activity that hosts Turbo navigation through its delegate. */
interface TurboActivity {
    var delegate: TurboActivityDelegate
}
