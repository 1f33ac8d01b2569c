/*
 * Covers the start-up screen. On a first run it shows the consent dialog: confirm opens the main
 * screen with three tabs, each of the three linked titles opens a web page, and cancel closes the
 * app while keeping the first-run flag. On later runs it goes to the main screen as a guest, with
 * a valid token, or after refreshing an expired one. A refused refresh shows the server's message
 * and stays on the splash. startSplash builds the screen, waits for the next started activity and
 * checks that the splash is finishing.
 */
package top.garsanex.www.activity

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import top.garsanex.www.AppTestBase
import top.garsanex.www.MainActivity
import top.garsanex.www.R
import top.garsanex.www.utils.UserUtil
import top.garsanex.www.widget.AgreementAndPolicyDialog

class SplashActivityTest : AppTestBase() {

    @Test
    fun firstRunShowsConsentAndConfirmingOpensTheMainTabs() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("consent dialog") { ShadowDialog.getLatestDialog() is AgreementAndPolicyDialog }
        val dialog = ShadowDialog.getLatestDialog() as AgreementAndPolicyDialog
        assertTrue(dialog.commonAgreementpolicyCotent.text.contains("《隐私协议》"))

        dialog.commonAgreementpolicyComfirm.performClick()
        // The next intent is read right after the click, so confirming must start MainActivity
        // straight away.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The same intent builds the main screen, whose bottom navigation must list three tabs.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val menu = main.findViewById<BottomNavigationView>(R.id.nav_view).menu
        assertEquals(listOf("首页", "车讯", "我的"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
    }

    @Test
    fun consentTitlesOpenTheirAgreementsAndCancelClosesTheApp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("consent dialog") { ShadowDialog.getLatestDialog() is AgreementAndPolicyDialog }
        val dialog = ShadowDialog.getLatestDialog() as AgreementAndPolicyDialog
        val text = dialog.commonAgreementpolicyCotent.text as Spanned
        // The spans are sorted by start offset, so the list follows the order of the titles in the
        // text.
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals(listOf("《用户公约》", "《隐私协议》", "《会员服务协议》"), spans.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
        // Each span is clicked with a throwaway View, and each click starts one activity.
        spans.forEach { it.onClick(View(splash)) }
        val opened = List(3) { shadowOf(splash).nextStartedActivity }.reversed() // the latest comes first
        assertEquals(List(3) { WebActivity::class.java.name }, opened.map { it.component!!.className })
        // The URLs pair with the titles in text order: user agreement, privacy, then member
        // agreement.
        assertEquals(listOf("user-agreement", "privacy", "vip-agreement").map { backend.url() + "page/" + it }, opened.map { it.getStringExtra("url") })

        dialog.commonAgreementpolicyCancel.performClick()
        assertTrue(splash.isFinishing)
        // Cancelling finishes the splash but leaves isFirst true.
        assertTrue(UserUtil.isFirst(app))
    }

    @Test
    fun laterStartsGoToMainAsGuestWithAValidTokenOrAfterRefreshingAnExpiredOne() {
        // With the first-run flag cleared the consent dialog is skipped; with no login the start
        // goes on as a guest.
        UserUtil.setIsFirst(app, false)
        assertEquals(MainActivity::class.java.name, startSplash().component!!.className)

        // The token stored by login() is kept to check that a valid token is left unchanged.
        val token = login().let { UserUtil.getAccessToken(app) }
        assertEquals(MainActivity::class.java.name, startSplash().component!!.className)
        assertEquals(token, UserUtil.getAccessToken(app))

        // An expiry 1 ms in the past forces the refresh path; afterwards the token must differ and
        // the new expiry must lie in the future.
        UserUtil.setAccessTokenExpiresTime(app, System.currentTimeMillis() - 1)
        assertEquals(MainActivity::class.java.name, startSplash().component!!.className)
        assertNotEquals(token, UserUtil.getAccessToken(app))
        assertTrue(UserUtil.getAccessTokenExpiresTime(app) > System.currentTimeMillis())
    }

    @Test
    fun aRefusedRefreshShowsTheServerMessageAndStays() {
        UserUtil.setIsFirst(app, false)
        // An unknown refresh token with an expiry 60_000 ms ahead makes the splash try a refresh
        // that the backend refuses.
        UserUtil.setRefreshToken(app, "unknown")
        UserUtil.setRefreshTokenExpiresTime(app, System.currentTimeMillis() + 60_000)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitForToast("登录已失效，请重新登录")
        // No next screen may be started, and the splash must stay open.
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)
    }

    private fun startSplash(): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so the also block keeps the one
        // found; a second read would give a later intent or null.
        waitFor("next screen") { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        assertTrue(splash.isFinishing)
        return next!!
    }
}
