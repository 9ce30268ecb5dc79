/*
 * Shows one Turbo web page inside the main session and styles its toolbar from the hosting
 * activity's intent extras. After the view is created, initToolbar reads the start URL and tint
 * color. It records, through the shared root flag, whether this page is the start location, then
 * shows either a close icon that finishes the activity or a plain back arrow. Every navigation
 * request passes through shouldNavigateTo, which keeps URLs under the intent's base URL in the
 * session and opens the rest in an external activity. Visit errors are forwarded to TurboActivity.
 */
package com.dradenix.mobile.turbo.features.web

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.dradenix.mobile.turbo.main.TurboActivity
import com.dradenix.mobile.turbo.util.displayBackButton
import com.dradenix.mobile.turbo.util.displayBackButtonAsCloseIcon
import com.dradenix.mobile.turbo.util.isRoot
import com.dradenix.mobile.turbo.util.setRoot
import dev.hotwire.turbo.fragments.TurboWebFragment
import dev.hotwire.turbo.nav.TurboNavGraphDestination

@TurboNavGraphDestination(uri = "turbo://fragment/web")
open class WebFragment : TurboWebFragment() {

    /**
     * Both are filled in initToolbar, so reading them before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var startLocation: String
    lateinit var barTintColor: String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar(location)
    }

    override fun shouldNavigateTo(newLocation: String): Boolean {
        // Opens URLs outside the base URL in an external app
        // instead of the Turbo session.
        if (!isNavigable(newLocation)) {
            launchBrowser(newLocation)
            // Returning false stops Turbo from visiting the URL itself.
            return false
        }

        return true
    }
    private fun launchBrowser(location: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(location))
        // With no attached context the call is skipped and the link is dropped.
        context?.startActivity(intent)
    }

    private fun initToolbar(location: String) {

        // A missing extra becomes the text "null" through toString(), so startLocation then never
        // equals a real location.
        startLocation   = requireActivity().intent.getStringExtra("url").toString()
        barTintColor    = requireActivity().intent.getStringExtra("barTintColor").toString()

        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on
        // anything else, including the text "null" from a missing extra.
        toolbarForNavigation()?.setBackgroundColor(Color.parseColor(barTintColor))
        toolbarForNavigation()?.setTitleTextColor(Color.WHITE)

        // This call also updates the shared root flag, which TurboActivity.onBackPressed reads.
        if (isAtRoot(location)) {
            toolbarForNavigation()?.displayBackButtonAsCloseIcon()
            toolbarForNavigation()?.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    (getActivity() as TurboActivity?)?.onClosePress()
                }
            })
        } else {
            toolbarForNavigation()?.displayBackButton()
        }
    }

    private fun isNavigable(location: String): Boolean {
        val base = requireActivity().intent.getStringExtra("baseUrl").toString()
        // This is a plain prefix match: with base X, "X/page" stays in the session, while any
        // location not starting with X opens externally.
        return location.startsWith(base)
    }
    private fun isAtRoot(location: String): Boolean {
        // The flag is overwritten on every toolbar setup, so it reflects the most recently created
        // page.
        setRoot((startLocation == location))
        return isRoot()
    }

    override fun onVisitErrorReceived(location: String, errorCode: Int) {
        (getActivity() as TurboActivity?)?.onError()
    }
}
