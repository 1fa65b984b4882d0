/*
 * The test has no assertions; it fails only if there is no launcher activity or if building it
 * through create, start and resume throws.
 */
package com.renretec.textfrompc

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the manifest's launcher activity under Robolectric and prints each visible view's id and its
 * text or hint: mvn -B -ntp test -Dtest=Start
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The manifest's MAIN/LAUNCHER activity; without one the !! fails the test.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        show(Robolectric.buildActivity(launcher, intent).setup().get().window.decorView)
    }

    private fun show(view: View) {
        // A hidden view's subtree is skipped; groups print only their children, and a TextView
        // with empty text prints its hint.
        if (!view.isShown) return
        if (view is ViewGroup) (0 until view.childCount).forEach { show(view.getChildAt(it)) }
        else if (view.id != View.NO_ID) println(
            view.resources.getResourceEntryName(view.id) + ": " + ((view as? TextView)?.let { it.text.ifEmpty { it.hint } } ?: "")
        )
    }
}
