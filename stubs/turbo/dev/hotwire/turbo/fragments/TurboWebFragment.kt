// Stand-in for Turbo Android (dev.hotwire.turbo), which no registry here serves: only the
// members this app calls, written from its callers.
package dev.hotwire.turbo.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import dev.hotwire.turbo.session.TurboSessionNavHostFragment

/**
 * One page: a Toolbar above the session's WebView, which visits the page's location. A link the
 * page follows goes through shouldNavigateTo and, when that allows it, to the nav host; a failed
 * visit calls onVisitErrorReceived.
 */
abstract class TurboWebFragment : Fragment() {
    companion object {
        const val LOCATION = "location"
    }

    val location: String
        get() = arguments!!.getString(LOCATION)!!

    private var toolbar: Toolbar? = null

    private val navHost: TurboSessionNavHostFragment
        get() = parentFragment as TurboSessionNavHostFragment

    fun toolbarForNavigation(): Toolbar? = toolbar

    open fun shouldNavigateTo(newLocation: String): Boolean = true

    open fun onVisitErrorReceived(location: String, errorCode: Int) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = navHost.session.webView
        (webView.parent as ViewGroup?)?.removeView(webView)
        toolbar = Toolbar(requireContext()).apply {
            setNavigationOnClickListener { requireActivity().onBackPressed() }
        }
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar)
            addView(webView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webView = navHost.session.webView
        // Turbo itself learns of visits from its JavaScript bridge rather than a WebViewClient.
        // Here every link the WebView reports is routed through this client and always consumed.
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("the WebView calls this form too")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (shouldNavigateTo(url)) navHost.navigate(url)
                return true
            }

            @Deprecated("the WebView calls this form too")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                onVisitErrorReceived(location, errorCode)
            }
        }
        webView.loadUrl(location)
    }
}
