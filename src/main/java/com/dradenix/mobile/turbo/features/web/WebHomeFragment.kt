package com.dradenix.mobile.turbo.features.web

import dev.hotwire.turbo.nav.TurboNavGraphDestination

/**
 * The start page of the Turbo screen: a WebFragment under its own destination.
 */
@TurboNavGraphDestination(uri = "turbo://fragment/web/home")
class WebHomeFragment : WebFragment()
