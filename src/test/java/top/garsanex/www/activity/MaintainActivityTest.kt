/*
 * Checks the car-wash variant of MaintainActivity, opened with orderType WASH_THE_CAR, from the
 * card to payment. It waits for the store list and checks the prices shown. It then confirms
 * through the ZhifuDialog with Alipay ticked and finally looks for the order in a freshly built
 * OrderListActivity. The order list is only built after the dialog has closed, so the wash order
 * is there to be found.
 */
package top.garsanex.www.activity

import android.content.Intent
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.gardalix.payutil.widget.ZhifuDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import top.garsanex.www.AppTestBase
import top.garsanex.www.R

class MaintainActivityTest : AppTestBase() {

    @Test
    fun washCardShowsPricesAndStoresAndBuyingLeavesAnUnpaidOrder() {
        login("13800001201")
        // as home's car-wash route opens it
        val intent = Intent(app, MaintainActivity::class.java).putExtra("orderType", "WASH_THE_CAR")
        val maintain = Robolectric.buildActivity(MaintainActivity::class.java, intent).setup().get()
        val stores = maintain.findViewById<RecyclerView>(R.id.rv_maintain)
        waitFor("stores") { (stores.adapter?.itemCount ?: 0) > 0 }
        val shown = texts(maintain)
        // The shown texts are passed as the failure message, so a mismatch prints everything on
        // screen.
        assertTrue(shown.toString(), shown.containsAll(listOf("洗车", "精致洗车", "¥39.90 （非会员）", "开通会员可以19.90元享有")))
        assertEquals(3, stores.adapter!!.itemCount) // the wash stores of the stored district (深圳市南山区), not the 4 nearest anywhere

        maintain.findViewById<android.view.View>(R.id.tv_maintain_bottom_commit).performClick()
        waitFor("payment dialog") { ShadowDialog.getLatestDialog() is ZhifuDialog }
        val pay = ShadowDialog.getLatestDialog() as ZhifuDialog
        assertTrue(texts(pay.window!!.decorView).contains("确认支付39.90元"))
        pay.findViewById<RadioButton>(com.gardalix.payutil.R.id.wallet_dialog_ali_rb).isChecked = true
        pay.findViewById<android.view.View>(com.gardalix.payutil.R.id.wallet_dialog_confirm).performClick()
        // The dialog closing is the only signal awaited. Nothing here marks the order paid, so the
        // order list is expected to show it as 待付款.
        waitFor("billing answer") { !pay.isShowing }

        val orders = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        waitFor("order list") { texts(orders).contains("精致洗车") }
        assertTrue(texts(orders).contains("待付款"))
    }
}
