package top.garsanex.www.activity

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import top.garsanex.www.AppTestBase
import top.garsanex.www.R

@Config(qualifiers = "h3000dp") // room for every row
class SearchOilingActivityTest : AppTestBase() {

    private fun rows(a: Activity) = a.findViewById<RecyclerView>(R.id.recyclerView).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_search_oiling_name).text.toString() }.toSet()
    }

    private fun search(a: Activity, word: String) {
        a.findViewById<EditText>(R.id.editText).setText(word)
        a.findViewById<View>(R.id.search).performClick()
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
        search.onLoadMore(search.findViewById(R.id.smartRefreshLayout))
        waitFor("page 2") { ShadowDialog.getLatestDialog()?.isShowing != true }
        search.findViewById<EditText>(R.id.editText).setText("")
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.ll_history).visibility)
        tags.getChildAt(0).performClick()
        waitFor("shell stations again") { rows(search) == setOf("壳牌深南大道加油站", "壳牌西丽加油站") }

        search.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val order = shadowOf(search).nextStartedActivity
        assertEquals(OilingOrderActivity::class.java.name, order.component!!.className)
        assertTrue(order.getStringExtra("refuelStationId") in setOf("103", "107"))

        search.findViewById<View>(R.id.tv_delete).performClick()
        assertEquals(0, tags.childCount)
    }
}
