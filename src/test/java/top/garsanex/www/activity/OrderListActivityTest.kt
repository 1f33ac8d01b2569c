/*
 * Tests the order list's status tabs, paging, load-more after a network failure, the empty-view
 * retry, and opening a row's details. Orders are created, and their statuses set, in the backend
 * before the screen is built. Each tab is an OrderFragment keyed by its currentStatus argument.
 * rows measures and lays out that tab's RecyclerView itself, so every row is bound before it is
 * read.
 */
package top.garsanex.www.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.gardalix.rxhttputils.observer.CommonObserver
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import top.garsanex.www.AppTestBase
import top.garsanex.www.R
import top.garsanex.www.fragment.OrderFragment
import top.garsanex.www.utils.UserUtil

class OrderListActivityTest : AppTestBase() {

    private fun createOrder(sku: String, type: String): String = call("POST", "order/create",
        mapOf("orderItems" to listOf(mapOf("skuNo" to sku)), "orderType" to type), "Authorization" to UserUtil.getAccessToken(app)!!)["result"].asString

    /** The rows a tab's list shows, laid out tall enough to bind them all. */
    private fun rows(tab: OrderFragment): List<List<String>> {
        val list = tab.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // An exact 1080 by 30000 pixel size is tall enough to bind every row this test expects, up
        // to the 11 in the ALL tab.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 30000)
        return (0 until list.childCount).map { texts(list.getChildAt(it)) }
    }

    @Test
    fun ordersShowByStatusTabPagedAndAnEmptyTabRetries() {
        login("13800002701")
        // Eleven orders fill a first page of 10 and leave one for the second page.
        val orders = (1..11).map { createOrder("V001", "VIP_CARD") }
        // One order is FINISHED, so the finished tab holds one row while ALL still lists all
        // eleven.
        backend.setOrderStatus(orders[0], "FINISHED")
        val screen = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        assertTrue(texts(screen).containsAll(listOf("全部", "待付款", "未使用", "已完成", "已取消")))
        val tabs = screen.supportFragmentManager.fragments.filterIsInstance<OrderFragment>().associateBy { it.requireArguments().getString("currentStatus") }

        waitFor("first page") { rows(tabs["ALL"]!!).size == 10 }
        // The first row must show type, card name, unpaid status and price.
        assertTrue(rows(tabs["ALL"]!!)[0].containsAll(listOf("会员卡", "月卡会员", "待付款", "￥29.00")))
        val loadMore = { tabs["ALL"]!!.onLoadMore(tabs["ALL"]!!.requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)) }
        stalled(loadMore) // a load-more on a lost connection fails; the next one asks for the same page
        waitForToast(CommonObserver.NETWORK_FAILURE)
        // Run again once the connection works, this load-more must bring the 11th order, so the
        // failed page was not skipped.
        loadMore()
        waitFor("second page") { rows(tabs["ALL"]!!).size == 11 }
        waitFor("finished tab") { rows(tabs["FINISHED"]!!).size == 1 }

        // A tab with no orders shows only the retry text.
        waitFor("empty view") { texts(tabs["CANCELED"]!!.requireView()) == listOf("暂无数据，点击重试") }
        // The order is cancelled in the backend before the retry tap, so the reloaded tab holds
        // exactly it.
        backend.setOrderStatus(orders[1], "CANCELED")
        findText(tabs["CANCELED"]!!.requireView(), "暂无数据，点击重试")!!.performClick()
        waitFor("retried list") { rows(tabs["CANCELED"]!!).size == 1 }
        assertTrue(rows(tabs["CANCELED"]!!)[0].contains("已取消"))

        // Called only to lay the list out, so row 0 is bound before it is clicked.
        rows(tabs["CANCELED"]!!)
        tabs["CANCELED"]!!.requireView().findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val details = shadowOf(screen).nextStartedActivity
        assertEquals(OrderDetailsActivity::class.java.name, details.component!!.className)
        // The details screen gets the order number and CANCELED as both the shown and the actual
        // status.
        assertEquals(listOf(orders[1], "CANCELED", "CANCELED"), listOf("orderNo", "orderShowStatus", "orderStatus").map { details.getStringExtra(it) })
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, or null.
     */
    private fun findText(view: View, text: String): View? = when {
        view is android.widget.TextView && view.text.toString() == text -> view
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }
}
