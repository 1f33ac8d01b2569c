package top.garsanex.www.activity

import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import top.garsanex.www.AppTestBase
import top.garsanex.www.MainActivity
import top.garsanex.www.R
import top.garsanex.www.widget.AgreementAndPolicyDialog

class SplashActivityTest : AppTestBase() {

    @Test
    fun firstRunShowsConsentAndConfirmingOpensTheMainTabs() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("consent dialog") { ShadowDialog.getLatestDialog() is AgreementAndPolicyDialog }
        val dialog = ShadowDialog.getLatestDialog() as AgreementAndPolicyDialog
        assertTrue(dialog.commonAgreementpolicyCotent.text.contains("《隐私协议》"))

        dialog.commonAgreementpolicyComfirm.performClick()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val menu = main.findViewById<BottomNavigationView>(R.id.nav_view).menu
        assertEquals(listOf("首页", "车讯", "我的"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
    }
}
