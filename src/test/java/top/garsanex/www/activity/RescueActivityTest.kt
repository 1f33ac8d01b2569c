/*
 * Checks the roadside-rescue screen against the test backend. Once two banners and the towing
 * price have loaded, the seven labels show the three services with their prices, and the battery
 * row also shows a member price. Choosing the tire service shows its note. After the agreement box
 * is ticked, commit must start ApplyRescueActivity with the chosen item as a serializable extra
 * carrying its sku, type and price.
 */
package top.garsanex.www.activity

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import top.garsanex.www.AppTestBase
import top.garsanex.www.R
import top.garsanex.www.http.entity.RescueItemBean

class RescueActivityTest : AppTestBase() {

    @Test
    fun itemsShowTheirPricesAndCommitOpensTheApplicationForTheChosenOne() {
        login("13800002301")
        val rescue = Robolectric.buildActivity(RescueActivity::class.java).setup().get()
        // Reads a label as a plain string; it is used both inside the wait and in the mapped
        // comparison.
        fun text(id: Int) = rescue.findViewById<TextView>(id).text.toString()
        // The wait covers both the banner count and a non-empty towing price, so the item labels
        // are filled before they are read.
        waitFor("banners and items") { rescue.findViewById<Banner<*, *>>(R.id.banner).realCount == 2 && text(R.id.tv_rescue_trailePrice).isNotEmpty() }
        assertEquals(
            listOf("搭电救援", "￥99.00", "开通会员以49.00元享受该服务", "换胎救援", "￥129.00", "拖车救援", "￥300.00起"),
            listOf(R.id.tv_rescue_battery, R.id.tv_rescue_batteryPrice, R.id.tv_rescue_batteryBuyVip, R.id.tv_rescue_tire,
                R.id.tv_rescue_tirePrice, R.id.tv_rescue_traile, R.id.tv_rescue_trailePrice).map(::text)
        )

        // Selecting the tire row switches the note to that service's description.
        rescue.findViewById<View>(R.id.ll_rescue_tire).performClick()
        assertEquals("爆胎或漏气时到场更换备胎（不含轮胎费用）", text(R.id.tv_rescue_note))
        rescue.findViewById<CheckBox>(R.id.cb_tongyi).performClick()
        rescue.findViewById<TextView>(R.id.tv_rescue_commit).performClick()

        val next = shadowOf(rescue).nextStartedActivity
        assertEquals(ApplyRescueActivity::class.java.name, next.component!!.className)
        // The extra is read under the key rescueItemBean; the tire item must be sku R002, type
        // TIRE and price 129.00, which matches its ￥129.00 label.
        val item = next.getSerializableExtra("rescueItemBean") as RescueItemBean
        assertEquals(listOf("R002", "TIRE", "129.00"), listOf(item.skuNo, item.type, item.price))
    }
}
