/*
 * Runs a maintenance purchase end to end under Robolectric and checks the settlement QR dialog of
 * the resulting order. A PayTask provider plays the payment side, posting pay/notify so the
 * backend marks the order PAID and gives it a settlement code. The order details screen is then
 * opened as the order list would open it. The first store row's QR button must show the store's
 * name, address and hint, plus a QR image whose decoded text equals that code. Once the order is
 * set FINISHED, the details screen's QR button must toast that the order is used.
 */
package top.garsanex.www.widget

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.gardalix.payutil.widget.ZhifuDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import top.garsanex.www.AppTestBase
import top.garsanex.www.R
import top.garsanex.www.activity.MaintainActivity
import top.garsanex.www.activity.OrderDetailsActivity

class StoreQrDialogTest : AppTestBase() {

    @After
    fun unsetProvider() { PayTask.provider = null }

    @Test
    @Config(qualifiers = "h2000dp") // room for the store list under the order
    fun paidOrderShowsTheSettlementQrAndAFailedFetchSaysSo() {
        login("13800001221")
        var orderNo = ""
        // the payment provider's side: it notifies the backend, then answers success
        PayTask.provider = PayTask.Provider { info ->
            orderNo = Regex("out_trade_no=([^&]+)").find(info)!!.groupValues[1]
            call("POST", "pay/notify", mapOf("orderNo" to orderNo))
            // In the Alipay SDK, resultStatus 9000 means the payment succeeded, which leads to the
            // 支付成功 toast awaited below.
            mapOf("resultStatus" to "9000")
        }
        val maintain = Robolectric.buildActivity(MaintainActivity::class.java).setup().get()
        waitFor("card") { texts(maintain).contains("小保养套餐") }
        maintain.findViewById<View>(R.id.tv_maintain_bottom_commit).performClick()
        waitFor("payment dialog") { ShadowDialog.getLatestDialog() is ZhifuDialog }
        val pay = ShadowDialog.getLatestDialog()
        // The Alipay option must be checked before confirming so that the payment goes through
        // PayTask and this provider.
        pay.findViewById<RadioButton>(com.gardalix.payutil.R.id.wallet_dialog_ali_rb).isChecked = true
        pay.findViewById<View>(com.gardalix.payutil.R.id.wallet_dialog_confirm).performClick()
        waitForToast("支付成功")

        // as the order list opens a paid maintenance order
        val intent = Intent(app, OrderDetailsActivity::class.java).putExtra("orderNo", orderNo)
            .putExtra("orderShowStatus", "NOT_USED").putExtra("orderStatus", "PAID")
        val details = Robolectric.buildActivity(OrderDetailsActivity::class.java, intent).setup().get()
        // the detail fragment and its store list come once /order/get has answered
        waitFor("store rows") { details.findViewById<RecyclerView>(R.id.rv_maintain)?.findViewHolderForAdapterPosition(0) != null }
        val stores = details.findViewById<RecyclerView>(R.id.rv_maintain)
        stores.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_maintain_item_qr).performClick()
        waitFor("qr dialog") { ShadowDialog.getLatestDialog() is StoreQrDialog }
        val qr = ShadowDialog.getLatestDialog()
        val shown = texts(qr.window!!.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("途安汽车服务科技园店", "南山区高新南七道12号", "提示商家使用商家端App扫码核销")))
        waitFor("qr image") { qr.findViewById<ImageView>(R.id.iv_qr).drawable != null }
        // The backend draws /img/qr-<code>.png from the order's settlement code, so decoding the
        // shown bitmap must give back exactly backend.settleCode for this order.
        assertEquals(backend.settleCode(orderNo), qrText((qr.findViewById<ImageView>(R.id.iv_qr).drawable as BitmapDrawable).bitmap))

        // Once the order is FINISHED, the backend's settle QR call refuses with 订单已使用, which the
        // details screen's own QR button must show as a toast.
        backend.setOrderStatus(orderNo, "FINISHED")
        details.findViewById<View>(R.id.iv_maintain_qr).performClick()
        waitForToast("订单已使用")
    }
}
