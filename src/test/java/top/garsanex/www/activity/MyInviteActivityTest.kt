/*
 * Checks the invitation screen's four status tabs and claiming a reward from the first tab. Each
 * tab is a fragment with its own RecyclerView. The list helper indexes
 * supportFragmentManager.fragments by position, so it relies on the fragments being held in tab
 * order.
 */
package top.garsanex.www.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import top.garsanex.www.AppTestBase
import top.garsanex.www.R

class MyInviteActivityTest : AppTestBase() {

    @Test
    fun tabsListInvitationsByStatusAndAClaimedRewardShowsClaimed() {
        login("13800003301")
        val invite = Robolectric.buildActivity(MyInviteActivity::class.java).setup().get()
        val tabs = invite.findViewById<TabLayout>(R.id.tl_invite)
        assertEquals(listOf("全部", "待完成", "未领取", "已领取"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        fun list(tab: Int) = invite.supportFragmentManager.fragments[tab].requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The counts 6, 2, 2, 2 mean the first tab holds the other three tabs' rows together,
        // since 2 + 2 + 2 = 6.
        waitFor("lists") { (0..3).map { list(it).adapter!!.itemCount } == listOf(6, 2, 2, 2) }

        // The second row of the first tab is an unclaimed reward, with its phone number shown
        // masked.
        val row = list(0).getChildAt(1)
        assertEquals("139****2222", row.findViewById<TextView>(R.id.tv_invite_name).text.toString())
        val claim = row.findViewById<TextView>(R.id.tv_invite_equity2)
        assertEquals("未领取", claim.text.toString())
        claim.performClick()
        waitForToast("已领取")
        // After the claim, the row's claimed label becomes shown in place of the claim button's
        // state.
        waitFor("claimed") { list(0).getChildAt(1).findViewById<View>(R.id.tv_invite_equity3).isShown }
        assertEquals("已领取", list(0).getChildAt(1).findViewById<TextView>(R.id.tv_invite_equity3).text.toString())
    }
}
