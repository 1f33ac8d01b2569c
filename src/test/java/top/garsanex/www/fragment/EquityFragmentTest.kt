/*
 * Checks the news tab. Selecting it loads the backend's news page into a WebView placed in
 * ll_webView. With a followed link in the history, the first back press goes back once inside the
 * WebView, and the second finishes the main screen.
 */
package top.garsanex.www.fragment

import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import top.garsanex.www.AppTestBase
import top.garsanex.www.MainActivity
import top.garsanex.www.R

class EquityFragmentTest : AppTestBase() {

    @Test
    fun newsTabShowsTheNewsPageAndBackWalksItsHistoryFirst() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_equity
        // single() asserts that exactly one EquityFragment is attached after the tab is selected;
        // its mWebView is the view under test.
        val web = main.supportFragmentManager.fragments.filterIsInstance<EquityFragment>().single().mWebView!!
        waitFor("news page") { shadowOf(web).lastLoadedUrl == backend.url() + "page/news" }
        assertTrue(main.findViewById<android.view.ViewGroup>(R.id.ll_webView).childCount > 0)

        shadowOf(web).pushEntryToHistory(backend.url() + "page/news")
        shadowOf(web).pushEntryToHistory(backend.url() + "page/vip-intro") // a link followed inside the page
        main.onBackPressed()
        // goBackInvocations counts goBack calls, so exactly 1 shows that the first press went to
        // the WebView instead of the activity.
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
