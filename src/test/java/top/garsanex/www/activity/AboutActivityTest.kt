/*
 * Checks AboutActivity's logout and the content it loads. Logout is checked in three places: the
 * activity starts LoginActivity and finishes, UserUtil no longer holds a token or a user, and the
 * app's shared HttpUtils client is refused by the backend. The content test polls until the
 * backend's data reaches the views. It then taps the ClickableSpan over one agreement title, which
 * starts WebActivity with a URL built on backend.url().
 */
package top.garsanex.www.activity

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.gardalix.rxhttputils.http.HttpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import top.garsanex.www.AppTestBase
import top.garsanex.www.R
import top.garsanex.www.http.Api
import top.garsanex.www.utils.UserUtil

class AboutActivityTest : AppTestBase() {

    @Test
    fun logoutClearsTheSessionAndOpensLogin() {
        login("13900090601")
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        about.findViewById<TextView>(R.id.tv_logout).performClick()

        assertEquals(LoginActivity::class.java.name, shadowOf(about).nextStartedActivity.component!!.className)
        assertTrue(about.isFinishing)
        assertFalse(UserUtil.isLogin(app))
        assertEquals("", UserUtil.getAccessToken(app))
        // getUser still returns an object after logout, only an empty one, so it is the phone that
        // is null.
        assertNull(UserUtil.getUser(app).phone)
        // the app's own client no longer sends the old token
        val profile = HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(Api::class.java).getUserInfo().blockingFirst()
        assertEquals("请先登录", profile.message)
    }

    @Test
    fun showsCompanyVersionAndAgreementsThatOpenInWebActivity() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val info = about.findViewById<TextView>(R.id.tv_info)
        // Both the phone and the agreement line are filled in after setup, so the test waits for
        // both before asserting.
        waitFor("copyright and agreements") { about.findViewById<TextView>(R.id.tv_phone).text == "400-000-0000" && info.text.startsWith("《") }
        assertEquals("汽车宝\nv1.2", about.findViewById<TextView>(R.id.tv_version).text.toString())
        assertEquals("示例汽车服务", about.findViewById<TextView>(R.id.tv_wx).text.toString())
        assertEquals("Copyright © 示例汽车服务有限公司 版权所有", about.findViewById<TextView>(R.id.tv_copyright).text.toString())
        assertEquals("《用户公约》《隐私协议》《会员服务协议》", info.text.toString())

        val at = info.text.indexOf("《隐私协议》")
        (info.text as Spanned).getSpans(at, at + 1, ClickableSpan::class.java).single().onClick(info)
        val web = shadowOf(about).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        // The URL is the backend base URL followed by "page/privacy".
        assertEquals(backend.url() + "page/privacy", web.getStringExtra("url"))
    }
}
