package top.garsanex.www.activity

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import top.garsanex.www.AppTestBase
import top.garsanex.www.R

@Config(qualifiers = "h3000dp") // room for every row
class OilingActivityTest : AppTestBase() {

    private fun rows(a: Activity) = a.findViewById<RecyclerView>(R.id.recyclerView).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_home_item_oilingName).text.toString() }
    }

    private fun viewWithText(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { viewWithText(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Taps the tag (or list row) with this text in the popup shown over the screen. */
    private fun tapInPopup(a: Activity, text: String) {
        lateinit var found: View
        waitFor("popup entry $text") { viewWithText(a.findViewById(android.R.id.content), text)?.also { found = it } != null }
        (if (found.isClickable) found else found.parent as View).performClick()
    }

    private fun stations(query: String) = call("GET", "refuel/refuel-station?pageIndex=1&pageSize=10$query", null)["result"]
        .asJsonObject["data"].asJsonArray.map { it.asJsonObject }

    @Test
    fun listsStationsRefreshesLoadsMoreNavigatesAndOpensTheOrderScreen() {
        val oiling = Robolectric.buildActivity(OilingActivity::class.java).setup().get()
        val all = stations("").associate { it["name"].asString to it["id"].asString }
        waitFor("stations") { rows(oiling).toSet() == all.keys }
        assertEquals(2, oiling.findViewById<Banner<*, *>>(R.id.banner).realCount)
        val rv = oiling.findViewById<RecyclerView>(R.id.recyclerView)
        oiling.onRefresh(oiling.findViewById(R.id.smartRefreshLayout))
        waitFor("refresh") { ShadowDialog.getLatestDialog()?.isShowing == false }
        oiling.onLoadMore(oiling.findViewById(R.id.smartRefreshLayout))
        waitFor("load more") { ShadowDialog.getLatestDialog()?.isShowing == false && !rv.hasPendingAdapterUpdates() }
        assertEquals(all.keys, rows(oiling).toSet())
        assertEquals(all.size, rv.adapter!!.itemCount)

        rv.getChildAt(0).findViewById<View>(R.id.tv_home_item_oilingNavigation).performClick()
        tapInPopup(oiling, "高德地图")
        assertEquals("amapuri", shadowOf(oiling).nextStartedActivity.data!!.scheme)

        rv.getChildAt(0).performClick()
        val order = shadowOf(oiling).nextStartedActivity
        assertEquals(OilingOrderActivity::class.java.name, order.component!!.className)
        assertEquals(all[rows(oiling)[0]], order.getStringExtra("refuelStationId"))
    }

    @Test
    fun filterPopupsChoicesReachTheListRequest() {
        val oiling = Robolectric.buildActivity(OilingActivity::class.java).setup().get()
        waitFor("stations") { rows(oiling).size == 8 }
        oiling.onLoadMore(oiling.findViewById(R.id.smartRefreshLayout)) // scrolled to the end before filtering
        waitFor("load more") { ShadowDialog.getLatestDialog()?.isShowing == false }

        oiling.findViewById<View>(R.id.tv_number).performClick()
        tapInPopup(oiling, "98#")
        waitFor("98# stations") { rows(oiling).toSet() == stations("&energyModelId=3").map { it["name"].asString }.toSet() }
        assertEquals("98#", oiling.findViewById<TextView>(R.id.tv_number).text.toString())

        oiling.findViewById<View>(R.id.tv_all).performClick()
        tapInPopup(oiling, "价格最低")
        waitFor("cheapest first") { rows(oiling) == listOf("中国石油南海大道加油站", "壳牌深南大道加油站") }

        oiling.findViewById<View>(R.id.tv_brand).performClick()
        tapInPopup(oiling, "壳牌")
        waitFor("brand stations") { rows(oiling) == listOf("壳牌深南大道加油站") }
        assertEquals("壳牌", oiling.findViewById<TextView>(R.id.tv_brand).text.toString())
    }
}
