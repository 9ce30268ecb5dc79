// Stand-in for Turbo Android (dev.hotwire.turbo), which no registry here serves: only the
// members this app calls, written from its callers.
package dev.hotwire.turbo.session

import android.webkit.WebView

/** One named session: the WebView that every page of a nav host is shown in. */
class TurboSession(val sessionName: String, val webView: WebView)
