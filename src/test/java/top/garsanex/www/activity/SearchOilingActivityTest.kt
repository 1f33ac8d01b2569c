/*
 * Exercises the fuel-station search screen. A keyword search fills the result list, and a freshly
 * built screen then shows that keyword as a history tag. Loading more after a dropped request asks
 * for the same page again. Clearing the box shows the history, tapping a tag reruns its search,
 * tapping a row opens the order screen with a station id, and delete empties the tags.
 * pagesAskedAfterADrop puts an OkHttp interceptor on the shared client builder; it records each
 * request's pageIndex and fails the first request with an IOException.
 */
package top.garsanex.www.activity

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver
import com.zhy.view.flowlayout.TagFlowLayout
import okhttp3.Interceptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import top.garsanex.www.AppTestBase
import top.garsanex.www.R
import java.io.IOException

@Config(qualifiers = "h3000dp") // room for every row
class SearchOilingActivityTest : AppTestBase() {

    /**
     * Collects the station names of the rows attached to the RecyclerView. The tall screen set
     * above keeps every result row attached, so the set is the whole result.
     */
    private fun rows(a: Activity) = a.findViewById<RecyclerView>(R.id.recyclerView).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_search_oiling_name).text.toString() }.toSet()
    }

    /**
     * Types the keyword, then presses the search button.
     */
    private fun search(a: Activity, word: String) {
        a.findViewById<EditText>(R.id.editText).setText(word)
        a.findViewById<View>(R.id.search).performClick()
    }

    /** The pageIndex of each request [block] makes; the first one fails as when the network drops (a new app each test). */
    private fun pagesAskedAfterADrop(block: () -> Unit): List<String?> {
        val pages = mutableListOf<String?>()
        // The interceptor sits on the global client builder, so it sees every request made once it
        // is added, including those made by block.
        HttpUtils.getInstance().ConfigGlobalHttpUtils().okHttpClientBuilder.interceptors().add(Interceptor { chain ->
            pages += chain.request().url.queryParameter("pageIndex")
            // The size is checked after appending, so only the first request seen throws and every
            // later one proceeds.
            if (pages.size == 1) throw IOException("network dropped") else chain.proceed(chain.request())
        })
        block()
        // Returns a copy, so requests made afterwards do not change the result.
        return pages.toList()
    }

    @Test
    fun searchesByKeywordKeepsTheHistoryAndOpensTheOrderScreen() {
        val first = Robolectric.buildActivity(SearchOilingActivity::class.java).setup().get()
        search(first, "壳牌")
        waitFor("shell stations") { rows(first) == setOf("壳牌深南大道加油站", "壳牌西丽加油站") }

        val search = Robolectric.buildActivity(SearchOilingActivity::class.java).setup().get()
        val tags = search.findViewById<TagFlowLayout>(R.id.tfl_tag)
        assertEquals(listOf("壳牌"), texts(tags))
        search(search, "中国石化")
        waitFor("sinopec stations") { rows(search) == setOf("中国石化科技园加油站", "中国石化蛇口加油站", "中国石化天河加油站") }
        val pages = pagesAskedAfterADrop {
            // onLoadMore is called directly with the refresh layout instead of scrolling; the page
            // 2 request it makes is the one dropped.
            search.onLoadMore(search.findViewById(R.id.smartRefreshLayout))
            waitForToast(CommonObserver.NETWORK_FAILURE)
            search.onLoadMore(search.findViewById(R.id.smartRefreshLayout))
            // The retry counts as done once the latest dialog, if there is one, is no longer
            // showing.
            waitFor("page 2") { ShadowDialog.getLatestDialog()?.isShowing != true }
        }
        assertEquals(listOf("2", "2"), pages) // the page that failed is asked for again
        // Emptying the search box is what brings the history section back.
        search.findViewById<EditText>(R.id.editText).setText("")
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.ll_history).visibility)
        tags.getChildAt(0).performClick()
        waitFor("shell stations again") { rows(search) == setOf("壳牌深南大道加油站", "壳牌西丽加油站") }

        search.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val order = shadowOf(search).nextStartedActivity
        assertEquals(OilingOrderActivity::class.java.name, order.component!!.className)
        // rows() is a set, so the order of rows is not fixed and the first row may be either
        // station, id 103 or 107.
        assertTrue(order.getStringExtra("refuelStationId") in setOf("103", "107"))

        search.findViewById<View>(R.id.tv_delete).performClick()
        // Delete must remove every history tag.
        assertEquals(0, tags.childCount)
    }
}
