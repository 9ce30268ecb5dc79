// Stand-in for Turbo Android (dev.hotwire.turbo), which no registry here serves: only the
// members this app calls, written from its callers.
package dev.hotwire.turbo.session

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import dev.hotwire.turbo.config.TurboPathConfiguration
import dev.hotwire.turbo.fragments.TurboWebFragment
import dev.hotwire.turbo.nav.TurboNavGraphDestination
import kotlin.reflect.KClass

/**
 * Hosts a session's pages as child fragments: the start location first, then one pushed per
 * navigation. The path configuration's "uri" property for a location picks the registered
 * fragment whose @TurboNavGraphDestination has that uri.
 *
 * Back pops one page. Each navigation also puts an entry on the activity's back stack, so that
 * the activity's back press takes that entry at once; the page below is then shown with a later,
 * asynchronous pop, as a navigation controller does.
 */
abstract class TurboSessionNavHostFragment : Fragment() {
    abstract val sessionName: String
    abstract val startLocation: String
    /**
     * Never read here; Turbo's own nav host also lets these activities be navigation destinations.
     */
    abstract val registeredActivities: List<KClass<out AppCompatActivity>>
    abstract val registeredFragments: List<KClass<out Fragment>>
    abstract val pathConfigurationLocation: TurboPathConfiguration.Location

    lateinit var session: TurboSession
    private lateinit var pathConfiguration: TurboPathConfiguration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pathConfiguration = TurboPathConfiguration(requireContext(), pathConfigurationLocation)
        session = TurboSession(sessionName, WebView(requireContext()))
        onSessionCreated()
        val activityFragments = requireFragmentManager()
        activityFragments.addOnBackStackChangedListener {
            if (activityFragments.backStackEntryCount < childFragmentManager.backStackEntryCount) {
                childFragmentManager.popBackStack()
            }
        }
    }

    open fun onSessionCreated() {}

    // The pages' container is this fragment's own view, under the fragment's id.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(requireContext()).also { it.id = id }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (childFragmentManager.findFragmentById(id) == null) {
            childFragmentManager.beginTransaction().add(id, fragmentFor(startLocation)).commit()
        }
    }

    fun navigate(location: String) {
        childFragmentManager.beginTransaction()
            .replace(id, fragmentFor(location)).addToBackStack(location).commit()
        // Turbo navigates with Jetpack Navigation's controller. Here the child page is swapped
        // directly, and an empty entry is pushed on the activity's back stack so that back is
        // caught.
        requireFragmentManager().beginTransaction().addToBackStack(location).commit()
    }

    private fun fragmentFor(location: String): Fragment {
        val uri = pathConfiguration.properties(location)["uri"]
        val destination = registeredFragments.first {
            it.java.getAnnotation(TurboNavGraphDestination::class.java)?.uri == uri
        }
        return destination.java.newInstance().apply {
            arguments = Bundle().apply { putString(TurboWebFragment.LOCATION, location) }
        }
    }
}
