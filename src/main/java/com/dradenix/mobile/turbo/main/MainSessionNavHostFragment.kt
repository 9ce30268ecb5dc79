/*
 * Hosts the Turbo session named "main", which starts at the URL passed in the activity intent and
 * routes destinations to the two registered web fragments. Path rules come from a bundled JSON
 * asset. Once the session exists, its WebView gets a fixed user agent string.
 */
package com.dradenix.mobile.turbo.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dradenix.mobile.turbo.features.web.WebFragment
import com.dradenix.mobile.turbo.features.web.WebHomeFragment
import dev.hotwire.turbo.config.TurboPathConfiguration
import dev.hotwire.turbo.session.TurboSessionNavHostFragment
import kotlin.reflect.KClass

class MainSessionNavHostFragment : TurboSessionNavHostFragment() {

    override val sessionName = "main"
    override lateinit var startLocation: String

    override fun onCreate(savedInstanceState: Bundle?) {
        // This must be set before super.onCreate, which starts the session at startLocation. A
        // missing extra yields the text "null".
        startLocation = requireActivity().intent.getStringExtra("url").toString()
        super.onCreate(savedInstanceState)
    }

    override val registeredActivities: List<KClass<out AppCompatActivity>>
        get() = emptyList()

    override val registeredFragments: List<KClass<out Fragment>>
        get() = listOf(
            WebFragment::class,
            WebHomeFragment::class,
        )

    override val pathConfigurationLocation: TurboPathConfiguration.Location
        get() = TurboPathConfiguration.Location(
                assetFilePath = "json/configuration.json",
            )

    override fun onSessionCreated() {
        super.onSessionCreated()
        session.webView.settings.apply {
            // The assignment replaces the whole default user agent rather than appending to it.
            userAgentString = "Learn English Now"
        }
    }
}
