/*
 * Buys a VIP season card through the payment dialog with Alipay chosen. PayTask.provider is a
 * static hook that answers the payment. With no hook set, the order stays UNPAID and the member is
 * not VIP. With a hook that notifies the backend and returns resultStatus 9000, the order is paid,
 * the profile turns VIP and Mine shows the member panel. resetBilling clears the hook after every
 * test, so a provider never carries over to the next one.
 */
package top.garsanex.www.activity

import android.Manifest
import android.view.View
import android.widget.RadioButton
import androidx.viewpager.widget.ViewPager
import com.alipay.sdk.app.PayTask
import com.gardalix.payutil.widget.ZhifuDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import top.garsanex.www.AppTestBase
import top.garsanex.www.MainActivity
import top.garsanex.www.R
import top.garsanex.www.utils.UserUtil

class BuyVipActivityTest : AppTestBase() {

    @After
    fun resetBilling() {
        // The provider is static, so a value left here would answer payments in later tests.
        PayTask.provider = null
    }

    private fun auth() = "Authorization" to UserUtil.getAccessToken(app)!!

    /** Taps the season card and buy, and pays with Alipay in the dialog; returns the dialog's texts. */
    private fun buySeasonCard(buyVip: BuyVipActivity): List<String> {
        waitFor("cards") { texts(buyVip).contains("年卡会员") }
        buyVip.findViewById<View>(R.id.cl_buy_vip_2).performClick()
        // Choosing the season card sets the buy button to its price and name.
        assertEquals("立即购买 ¥79.00 季卡会员", texts(buyVip.findViewById<View>(R.id.tv_bug_vip)).single())
        buyVip.findViewById<View>(R.id.tv_bug_vip).performClick()
        waitFor("payment dialog") { ShadowDialog.getLatestDialog() is ZhifuDialog }
        val dialog = ShadowDialog.getLatestDialog() as ZhifuDialog
        val shown = texts(dialog.window!!.decorView)
        // Alipay is chosen before confirm; the helper returns once the dialog has closed.
        dialog.findViewById<RadioButton>(R.id.wallet_dialog_ali_rb).performClick()
        dialog.findViewById<View>(R.id.wallet_dialog_confirm).performClick()
        waitFor("payment result") { !dialog.isShowing }
        return shown
    }

    @Test
    fun buyingCreatesAnUnpaidOrderWhenTheBillingStandInAnswersUnpaid() {
        login("13800002601")
        val buyVip = Robolectric.buildActivity(BuyVipActivity::class.java).setup().get()
        waitFor("cards") { texts(buyVip).contains("年卡会员") }
        // The month card is preselected, so the button first shows its price.
        assertTrue(texts(buyVip).containsAll(listOf("月卡会员", "9.90", "39.00", "季卡会员", "79.00", "立即购买 ¥29.00 月卡会员")))

        assertTrue(buySeasonCard(buyVip).contains("确认支付79.00元"))
        // single() also asserts that exactly one order exists.
        val order = call("GET", "order/list?pageIndex=1&pageSize=10&orderStatus=ALL", null, auth())["result"].asJsonObject["data"].asJsonArray.single().asJsonObject
        assertEquals("VIP_CARD" to "UNPAID", order["orderType"].asString to order["orderStatus"].asString)
        assertFalse(toast() == "支付成功")
        assertFalse(call("GET", "member/profile", null, auth())["result"].asJsonObject["vip"].asBoolean)
    }

    @Test
    fun aPaidPurchaseFromMineShowsTheMemberPanel() {
        login("13800002602")
        // A car is added through the API first, so Mine opens for a member with a bound car.
        call("POST", "car/add", mapOf("vin" to "LSVAU2180N2260001", "carType" to "小型轿车", "engineNumber" to "EN260001",
            "carOwner" to "张三", "licensePlate" to "粤B26001", "registrationDate" to "2020-01-01", "brand" to "大众"), auth())
        PayTask.provider = PayTask.Provider { orderInfo ->
            val orderNo = Regex("out_trade_no=([^&]+)").find(orderInfo)!!.groupValues[1]
            // Marks the order paid at the backend before the payment result is returned.
            call("POST", "pay/notify", mapOf("orderNo" to orderNo))
            mapOf("resultStatus" to "9000")
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_mine
        waitFor("Mine tab") { main.get().findViewById<ViewPager>(R.id.view_pager).currentItem == 2 }
        main.get().findViewById<View>(R.id.cl_personal_vip).performClick()
        val buyVip = Robolectric.buildActivity(BuyVipActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()

        buySeasonCard(buyVip)
        waitForToast("支付成功")
        // The refreshed profile has to come back as VIP before Mine is checked.
        waitFor("member profile") { UserUtil.getUser(app).vip == true }
        buyVip.finish()
        // Pause and resume make Mine redraw from the stored VIP user.
        main.pause().resume()
        assertEquals(View.VISIBLE, main.get().findViewById<View>(R.id.cl_bind_vip).visibility)
        // The panel shows an expiry line ending in " 会员到期".
        assertTrue(texts(main.get().findViewById<View>(R.id.cl_bind_vip)).any { it.endsWith(" 会员到期") })
    }
}
