/*
 * Tests OrderDetailsActivity, which puts a different detail fragment in fl_root depending on order
 * type. Orders are created directly through the backend's order/create call. The tests cover the
 * fragment chosen for VIP, rescue and maintain orders, and the payment dialog for an unpaid order.
 * They also cover cancelling an unpaid order, refusal for a paid one, and leaving the screen while
 * a cancel is pending. opened only returns once the fragment has a view, so later view lookups
 * find it.
 */
package top.garsanex.www.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.gardalix.payutil.widget.ZhifuDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import top.garsanex.www.AppTestBase
import top.garsanex.www.MotorApplication
import top.garsanex.www.R
import top.garsanex.www.fragment.OrderDetailMaintainFragment
import top.garsanex.www.fragment.OrderDetailRescueFragment
import top.garsanex.www.fragment.OrderDetailVipFragment
import top.garsanex.www.utils.UserUtil

class OrderDetailsActivityTest : AppTestBase() {

    /**
     * Creates a one-item order and returns the order number from result. It sends the stored
     * access token, so a user must be logged in first.
     */
    private fun createOrder(sku: String, type: String): String = call("POST", "order/create",
        mapOf("orderItems" to listOf(mapOf("skuNo" to sku)), "orderType" to type), "Authorization" to UserUtil.getAccessToken(app)!!)["result"].asString

    /** Opens the details as an order row does, and waits for the fragment the order's type picks. */
    private fun open(orderNo: String, showStatus: String, status: String? = showStatus): OrderDetailsActivity = opened(orderNo, showStatus, status).get()

    /**
     * status defaults to showStatus. Passing null puts a null orderStatus extra, as the reopen
     * after cancelling does.
     */
    private fun opened(orderNo: String, showStatus: String, status: String? = showStatus): ActivityController<OrderDetailsActivity> {
        val intent = Intent(app, OrderDetailsActivity::class.java).putExtra("orderNo", orderNo)
            .putExtra("orderShowStatus", showStatus).putExtra("orderStatus", status)
        val details = Robolectric.buildActivity(OrderDetailsActivity::class.java, intent).setup()
        // Waits until whatever fragment sits in fl_root has created its view.
        waitFor("detail fragment") { details.get().supportFragmentManager.findFragmentById(R.id.fl_root)?.view != null }
        return details
    }

    /** A signed-in member whose location the app has taken. */
    private fun locatedMember(phone: String) {
        login(phone)
        (app as MotorApplication).startLocation()
        waitFor("location") { !UserUtil.getLocation(app).isNullOrEmpty() }
    }

    private fun fragmentOf(details: OrderDetailsActivity) = details.supportFragmentManager.findFragmentById(R.id.fl_root)!!

    @Test
    fun theOrderTypePicksTheDetailFragmentAndFillsIt() {
        locatedMember("13800002801")
        val vip = createOrder("V001", "VIP_CARD")

        val vipDetails = open(vip, "UNPAID")
        assertTrue(fragmentOf(vipDetails) is OrderDetailVipFragment)
        // The VIP fragment shows the card, its price, the order number just created and the unpaid
        // status.
        assertTrue(texts(vipDetails).containsAll(listOf("月卡会员", "¥ 29.00元", "订单编号：$vip", "订单状态：待付款")))

        assertTrue(fragmentOf(open(createOrder("R001", "RESCUE"), "UNPAID", "UNPAID")) is OrderDetailRescueFragment)

        val maintain = open(createOrder("M001", "MAINTAIN"), "UNPAID")
        assertTrue(fragmentOf(maintain) is OrderDetailMaintainFragment)
        assertTrue(texts(maintain).containsAll(listOf("小保养套餐", "订单状态：待付款", "适用门店")))
        // The store list is awaited separately and must reach four stores.
        waitFor("stores") { maintain.findViewById<RecyclerView>(R.id.rv_maintain).adapter!!.itemCount == 4 }
    }

    @Test
    fun payingAnUnpaidOrderOpensThePaymentDialogForIt() {
        login("13800002901")
        val orderNo = createOrder("V002", "VIP_CARD")
        val details = open(orderNo, "UNPAID")
        details.findViewById<View>(R.id.tv_order_pay).performClick()
        // The dialog is read straight after the click, with no wait.
        val dialog = ShadowDialog.getLatestDialog() as ZhifuDialog
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("79.00元", "确认支付79.00元")))

        // Alipay starts ticked; with neither ticked, confirm does nothing
        dialog.findViewById<RadioButton>(R.id.wallet_dialog_ali_rb).isChecked = false
        dialog.findViewById<View>(R.id.wallet_dialog_confirm).performClick()
        // Drains queued main-thread work, so any effect of the confirm has run before the dialog
        // is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(dialog.isShowing)

        dialog.findViewById<RadioButton>(R.id.wallet_dialog_wx_rb).performClick()
        dialog.findViewById<View>(R.id.wallet_dialog_confirm).performClick()
        // Closing the dialog after a WeChat confirm must not change the order. It stays UNPAID and
        // no success toast shows.
        waitFor("payment result") { !dialog.isShowing }
        assertEquals("UNPAID", backend.orderStatus(orderNo))
        assertTrue(toast() != "支付成功")
    }

    @Test
    fun cancellingShowsTheOrderCancelledAndAPaidOrderIsRefused() {
        locatedMember("13800003001")
        val orderNo = createOrder("V001", "VIP_CARD")
        val details = open(orderNo, "UNPAID")
        details.findViewById<View>(R.id.tv_order_cancle).performClick()
        // Cancelling finishes this screen and starts another details screen. Its orderShowStatus
        // extra is reused below.
        waitFor("reopened details") { details.isFinishing }
        // The reopened screen gets a null orderStatus and relies on the show status alone.
        val cancelled = open(orderNo, shadowOf(details).nextStartedActivity.getStringExtra("orderShowStatus")!!, null)
        assertEquals("CANCELED", backend.orderStatus(orderNo))
        assertTrue(texts(cancelled).contains("订单状态：已取消"))
        assertEquals(View.GONE, cancelled.findViewById<View>(R.id.tv_order_cancle).visibility)

        val paid = createOrder("M002", "WASH_THE_CAR")
        // setOrderStatus changes the backend state directly, which yields a paid order without any
        // payment.
        backend.setOrderStatus(paid, "PAID")
        open(paid, "NOT_USED", "PAID").findViewById<View>(R.id.tv_order_cancle).performClick()
        waitForToast("订单已支付，不能取消")
        assertEquals("PAID", backend.orderStatus(paid))
    }

    @Test
    fun leavingWhileACancelRunsDoesNotCrash() {
        locatedMember("13800003101")
        // Each order type puts a different fragment in fl_root, so each type gets its own run.
        listOf("V001" to "VIP_CARD", "R001" to "RESCUE", "M001" to "MAINTAIN").forEach { (sku, type) ->
            val details = opened(createOrder(sku, type), "UNPAID")
            // type is the assertion message, so a failure names the order type that crashed.
            // crashes collects what was thrown inside.
            assertEquals(type, listOf<Throwable>(), crashes {
                // Inside stalled the cancel request stays pending while the screen goes through
                // pause, stop and destroy.
                stalled {
                    details.get().findViewById<View>(R.id.tv_order_cancle).performClick()
                    shadowOf(Looper.getMainLooper()).idle() // the cancel is on its way
                    details.pause().stop().destroy()
                }
            })
        }
    }
}
