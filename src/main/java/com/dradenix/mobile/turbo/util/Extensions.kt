/*
 * Shared helpers for the Turbo screens: a process-wide root flag written by WebFragment and read
 * by TurboActivity, a map lookup, and two toolbar icon setters.
 */
package com.dradenix.mobile.turbo.util

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.dradenix.mobile.R
import java.util.HashMap

/**
 * Starts false, so back presses do not close the activity until a page has set it.
 */
private var isRoot = false

val HashMap<String, String>.description: String?
    get() = get("description")

fun isRoot(): Boolean {
    return isRoot
}

fun setRoot(root: Boolean) {
    isRoot = root
}

fun Toolbar.displayBackButtonAsCloseIcon() {
    this.navigationIcon = ContextCompat.getDrawable(this.context, R.drawable.ic_close)
}

fun Toolbar.displayBackButton() {
    this.navigationIcon = ContextCompat.getDrawable(this.context, R.drawable.ic_baseline_arrow_back_24)
}
