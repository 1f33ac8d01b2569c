/*
 * Tests the store list behind the maintenance card. The list is reached through MaintainActivity's
 * more link or opened directly with skuNo and orderType extras. The first test counts stores for
 * the stored city, narrows them with a three-level region picker, and checks that the non-member
 * price reaches the payment dialog. The second test first creates a VIP card order and posts it to
 * pay/notify. It then checks the member price is both shown and charged. Both tests end through
 * payDialogAfterCommit.
 */
package top.garsanex.www.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.gardalix.payutil.widget.ZhifuDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import top.garsanex.www.AppTestBase
import top.garsanex.www.R
import top.garsanex.www.utils.UserUtil

class MaintainStoreActivityTest : AppTestBase() {

    private fun rows(store: MaintainStoreActivity) = store.findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Taps commit, waits until the latest dialog is a ZhifuDialog, and returns every text in its
     * window. Callers then look for the confirm-amount line.
     */
    private fun payDialogAfterCommit(store: MaintainStoreActivity): List<String> {
        store.findViewById<View>(R.id.tv_maintain_bottom_commit).performClick()
        waitFor("payment dialog") { ShadowDialog.getLatestDialog() is ZhifuDialog }
        return texts(ShadowDialog.getLatestDialog().window!!.decorView)
    }

    @Test
    fun storesFilteredByRegionAndBuyingChargesTheNonMemberPrice() {
        login("13800001211")
        val maintain = Robolectric.buildActivity(MaintainActivity::class.java).setup().get()
        waitFor("card") { texts(maintain).contains("小保养套餐") }
        maintain.findViewById<View>(R.id.tv_home_moduleMore).performClick()
        // The intent MaintainActivity started is replayed into a new MaintainStoreActivity, so the
        // store screen gets exactly the extras the card passed.
        val store = Robolectric.buildActivity(MaintainStoreActivity::class.java, shadowOf(maintain).nextStartedActivity).setup().get()
        waitFor("stores") { (rows(store).adapter?.itemCount ?: 0) > 0 }
        assertEquals(4, rows(store).adapter!!.itemCount) // the maintenance stores of the stored city
        assertTrue(texts(store).containsAll(listOf("保养", "广东省深圳市", "¥299.00", "开通会员可以199.00元享有")))

        store.onLoadMore(store.findViewById(R.id.smartRefreshLayout)) // pulled up before filtering
        // The progress dialog closing is taken as the sign that the page request has finished.
        waitFor("load more") { ShadowDialog.getLatestDialog()?.isShowing == false }
        store.findViewById<View>(R.id.tv_maintainstore_type2).performClick()
        // Each pick answers the next alert dialog the picker opens: province, then city, then
        // district. Items are zero-based, so 2 is the third province.
        for (pick in listOf(2, 0, 0)) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pick) // 广东省 广州市 天河区
        waitFor("region stores") { texts(store).contains("途安汽车服务天河店") }
        // Even with an extra page loaded before filtering, exactly one store must remain after the
        // district filter.
        assertEquals(1, rows(store).adapter!!.itemCount)
        assertTrue(texts(store).contains("广东省广州市天河区"))

        assertTrue(payDialogAfterCommit(store).contains("确认支付299.00元"))
    }

    @Test
    fun memberSeesAndPaysTheMemberPrice() {
        login("13800001212")
        val auth = "Authorization" to UserUtil.getAccessToken(app)!!
        // Creates a VIP card order and reports it to pay/notify, so the user counts as a member
        // before the store screen loads.
        val vipOrder = call("POST", "order/create", mapOf("orderItems" to listOf(mapOf("skuNo" to "V001")), "orderType" to "VIP_CARD"), auth)
        call("POST", "pay/notify", mapOf("orderNo" to vipOrder["result"].asString))

        val intent = Intent(app, MaintainStoreActivity::class.java).putExtra("skuNo", "M001").putExtra("orderType", "MAINTAIN")
        val store = Robolectric.buildActivity(MaintainStoreActivity::class.java, intent).setup().get()
        waitFor("card") { texts(store).contains("¥199.00") }
        assertTrue(texts(store).contains("会员价"))
        assertTrue(payDialogAfterCommit(store).contains("确认支付199.00元"))
    }
}
