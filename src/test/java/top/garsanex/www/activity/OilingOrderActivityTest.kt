/*
 * Drives the fuel order screen for station 101. After the station loads, it checks the prices and
 * switches fuel grade and pump gun through alert dialogs. It checks that committing before a gun
 * is picked is refused. The final commit opens WebActivity with the order number in its url. That
 * number must match the activity's orderNo and be UNPAID in the backend.
 */
package top.garsanex.www.activity

import android.content.Intent
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import top.garsanex.www.AppTestBase
import top.garsanex.www.R

class OilingOrderActivityTest : AppTestBase() {

    @Test
    fun showsTheStationTakesFuelAndGunAndOpensTheOrderPage() {
        login()
        val intent = Intent(app, OilingOrderActivity::class.java).putExtra("refuelStationId", "101")
        val order = Robolectric.buildActivity(OilingOrderActivity::class.java, intent).setup().get()
        fun text(id: Int) = order.findViewById<TextView>(id).text.toString()
        waitFor("station") { text(R.id.tv_oiling_order_name) == "中国石化科技园加油站" }
        assertEquals(listOf("会员9.2折", "¥7.38", "非会员 7.68", "92#"),
            listOf(R.id.tv_oiling_order_discount, R.id.tv_oiling_order_price, R.id.tv_oiling_order_vipPrice, R.id.tv_oiling_order_model).map(::text))

        order.findViewById<TextView>(R.id.tv_oiling_order_model).performClick()
        // Item 1 is the second grade, 95#, whose price then shows in the hyj field.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals(listOf("95#", "7.90"), listOf(text(R.id.tv_oiling_order_model), text(R.id.tv_oiling_order_hyj)))
        order.findViewById<TextView>(R.id.rb_oiling_order_commit).performClick()
        waitForToast("请选择加油枪")

        order.findViewById<TextView>(R.id.tv_oiling_order_gun).performClick()
        // Items are zero-based, so item 2 is gun 3, as the summary line shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        assertEquals("您已选择3号枪，95#", text(R.id.tv_oiling_order_selected))
        order.findViewById<TextView>(R.id.rb_oiling_order_commit).performClick()
        lateinit var web: Intent
        // The intent is captured inside the wait because nextStartedActivity removes it from
        // Robolectric's queue once read.
        waitFor("order page") { shadowOf(order).nextStartedActivity?.also { web = it } != null }
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        // Everything after orderNo= in the url is taken as the order number.
        val orderNo = web.getStringExtra("url")!!.substringAfter("orderNo=")
        assertEquals(orderNo, order.orderNo)
        assertEquals("UNPAID", backend.orderStatus(orderNo))
    }
}
