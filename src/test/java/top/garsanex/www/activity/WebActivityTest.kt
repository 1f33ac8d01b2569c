/*
 * Checks that the web screen loads the URL passed in its intent, and that the back key first walks
 * the WebView history and only then finishes the screen. webViewIn finds the WebView by a
 * depth-first search under ll_webView. follow stands in for a followed link by pushing entries
 * onto the shadow's history.
 */
package top.garsanex.www.activity

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import top.garsanex.www.AppTestBase
import top.garsanex.www.R

class WebActivityTest : AppTestBase() {

    /**
     * Returns the view itself if it is a WebView; otherwise it returns the first match among the
     * children, searched in order, or null.
     */
    private fun webViewIn(view: View): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webViewIn(g.getChildAt(it)) } }

    /** The visit history a WebView keeps (Robolectric's WebView records none itself), then a link followed. */
    private fun follow(web: WebView, shown: String, link: String) {
        shadowOf(web).pushEntryToHistory(shown)
        web.loadUrl(link)
        shadowOf(web).pushEntryToHistory(link)
    }

    /**
     * Sends a full press, down then up, through dispatchKeyEvent in the same way a hardware key
     * arrives.
     */
    private fun back(activity: android.app.Activity) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun loadsTheUrlAndBackWalksTheWebHistory() {
        val privacy = backend.url() + "page/privacy"
        val page = Robolectric.buildActivity(WebActivity::class.java, Intent(app, WebActivity::class.java).putExtra("url", privacy)).setup().get()
        val web = webViewIn(page.findViewById(R.id.ll_webView))!!
        assertEquals(privacy, web.url)
        follow(web, privacy, backend.url() + "page/user-agreement")
        // With two entries in history, the first back returns to the privacy page and keeps the
        // screen open; the second back finishes it.
        back(page)
        assertEquals(privacy, web.url)
        assertFalse(page.isFinishing)
        back(page)
        assertTrue(page.isFinishing)
    }
}
