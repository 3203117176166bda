package com.zendevia.player.pager

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Test helpers: the views of the page the pager shows, found by the ids the layouts give.

/** Moves the pager to [item] once the feed has it, and waits for the page's view. */
internal fun PlayerStart.open(item: Int): PlayerStart = apply {
    assertTrue(runUntil { (pager?.adapter?.itemCount ?: 0) > item })
    pager!!.setCurrentItem(item, false)
    assertTrue(runUntil { page?.view != null && pager!!.currentItem == item })
}

/** The first view with the id [name] under [root] (the current page's view unless told). */
internal fun PlayerStart.view(name: String, root: View? = page?.view): View? {
    root ?: return null
    val id = root.resources.getIdentifier(name, "id", activity.packageName)
    return all(root).firstOrNull { it.id == id && id != 0 }
}

internal fun all(v: View): Sequence<View> =
    sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { all(g.getChildAt(it)) } } ?: emptySequence())

/** Runs the main looper in real time until [condition] holds or [timeoutMs] pass (for tests without [PlayerStart]). */
internal fun runLooperUntil(timeoutMs: Long = 15_000, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end && !condition()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
    }
    return condition()
}

internal fun PlayerStart.shows(name: String) = view(name)?.isShown == true

/** The shown text under the view [name] that contains [text]. */
internal fun PlayerStart.shownText(name: String, text: String): TextView? =
    view(name)?.let { all(it) }.orEmpty().firstOrNull { it is TextView && it.isShown && it.text.contains(text) } as TextView?

internal fun PlayerStart.showsText(name: String, text: String) = shownText(name, text) != null

/** The part of [v] that is on screen in the window, or null when none of it is (off screen, 0 high or clipped away). */
internal fun onScreen(v: View): Rect? = Rect().takeIf { v.getGlobalVisibleRect(it) && !it.isEmpty }

/** Whether the views [a] and [b] of the current page are both on screen and clear of each other. */
internal fun PlayerStart.apart(a: String, b: String): Boolean {
    val ra = view(a)?.let(::onScreen) ?: return false
    val rb = view(b)?.let(::onScreen) ?: return false
    return !Rect.intersects(ra, rb)
}
