// Stand-in for Turbo Android (dev.hotwire.turbo), which no registry here serves: only the
// members this app calls, written from its callers.
package dev.hotwire.turbo.nav

/** The destination uri under which a fragment is shown; path configuration rules name it. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class TurboNavGraphDestination(val uri: String)
