package top.garsanex.www.activity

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
        assertNull(UserUtil.getUser(app).phone)
        // the app's own client no longer sends the old token
        val profile = HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(Api::class.java).getUserInfo().blockingFirst()
        assertEquals("请先登录", profile.message)
    }
}
