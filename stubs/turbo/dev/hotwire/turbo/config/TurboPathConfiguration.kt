// Stand-in for Turbo Android (dev.hotwire.turbo), which no registry here serves: only the
// members this app calls, written from its callers.
package dev.hotwire.turbo.config

import android.content.Context
import android.net.Uri
import org.json.JSONObject

/**
 * Rules read from a JSON file in the app's assets: {"rules": [{"patterns": [regex, ...],
 * "properties": {...}}]}. A location's properties are those of every rule with a pattern found
 * in its path, later rules overriding earlier ones.
 */
class TurboPathConfiguration(context: Context, location: Location) {
    /**
     * Only an asset path here; Turbo's Location can also name a remote file, which this class
     * never fetches.
     */
    class Location(val assetFilePath: String)

    private val rules = JSONObject(
        context.assets.open(location.assetFilePath).bufferedReader().use { it.readText() }
    ).getJSONArray("rules")

    fun properties(location: String): Map<String, String> {
        val path = Uri.parse(location).path ?: ""
        val properties = HashMap<String, String>()
        for (i in 0 until rules.length()) {
            val rule = rules.getJSONObject(i)
            val patterns = rule.getJSONArray("patterns")
            if ((0 until patterns.length()).any { Regex(patterns.getString(it)).containsMatchIn(path) }) {
                val ruleProperties = rule.getJSONObject("properties")
                ruleProperties.keys().forEach { properties[it] = ruleProperties.getString(it) }
            }
        }
        return properties
    }
}
