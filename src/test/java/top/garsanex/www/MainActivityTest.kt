package top.garsanex.www

import android.content.Intent
import com.gardalix.base.base.BaseApplication
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import top.garsanex.www.activity.LoginActivity
import top.garsanex.www.events.GetUserInfo
import top.garsanex.www.http.entity.TokenEntity
import top.garsanex.www.utils.UserUtil

class MainActivityTest : AppTestBase() {

    /** Stores a session whose access token has already expired, as does its refresh token unless [refreshValid]. */
    private fun expiredSession(phone: String, refreshValid: Boolean) {
        val sms = call("POST", "captcha/sms/send", mapOf("phone" to phone))["result"].asJsonObject
        backend.accessTokenTtlMs = 0
        if (!refreshValid) backend.refreshTokenTtlMs = 0
        val tokens = try {
            call("POST", "auth/login", mapOf("phone" to phone, "captcha" to sms["code"].asString), "sms-ticket" to sms["ticket"].asString)
        } finally { backend.accessTokenTtlMs = 2 * 3600_000L; backend.refreshTokenTtlMs = 30 * 86400_000L }
        UserUtil.saveToken(app, Gson().fromJson(tokens["result"], TokenEntity::class.java))
    }

    @Test
    fun getUserInfoReloadsTheStoredProfile() {
        val user = login("13900090801")
        UserUtil.setUser(app, null)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        EventBus.getDefault().post(GetUserInfo())
        waitFor("profile") { UserUtil.getUser(app).phone == user.phone }
    }

    @Test
    fun a401RefreshesTheSessionOrElseOpensLogin() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Login opens from the first tracked activity, through its own Instrumentation (in this JVM
        // the first may be one left by an earlier test, whose Instrumentation the shadows no longer read)
        val first = BaseApplication.getActivitiesByApplication()!!.first()
        val started = ReflectionHelpers.getField<List<Intent>>(Shadow.extract(ReflectionHelpers.getField(first, "mInstrumentation")), "startedActivities")
        val before = started.size
        expiredSession("13900090702", refreshValid = false)
        EventBus.getDefault().post(GetUserInfo())
        waitFor("login screen") { started.size > before }
        assertEquals(LoginActivity::class.java.name, started[before].component!!.className)
        waitFor("screens closed") { main.isFinishing }

        ShadowToast.reset()
        expiredSession("13900090701", refreshValid = true)
        val expired = UserUtil.getAccessToken(app)
        EventBus.getDefault().post(GetUserInfo())
        waitForToast("登录已过期，请重新登录")
        waitFor("new token") { UserUtil.getAccessToken(app) != expired }
        assertEquals(200, call("GET", "member/profile", null, "Authorization" to UserUtil.getAccessToken(app)!!)["status"].asInt)
    }
}
