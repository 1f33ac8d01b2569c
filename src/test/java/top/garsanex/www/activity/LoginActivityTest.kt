/*
 * Exercises the SMS-code login screen against the test backend through the AppTestBase helpers
 * tap, toast, waitFor and backend. The first test walks the happy path. It checks each validation
 * toast in the order the screen raises them, logs in with the code the backend issued, and checks
 * the stored session against the backend. The second test sends a wrong code. It checks that no
 * session is stored and no screen is started.
 */
package top.garsanex.www.activity

import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import top.garsanex.www.AppTestBase
import top.garsanex.www.MainActivity
import top.garsanex.www.R
import top.garsanex.www.utils.UserUtil

class LoginActivityTest : AppTestBase() {

    @Test
    fun smsCodeLogsInStoresTheSessionAndOpensMain() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Waits for the agreement line to show its full text before any tap.
        waitFor("agreements") { login.findViewById<TextView>(R.id.tv_tongyi).text.toString() == "登录代表同意《用户公约》《隐私协议》《会员服务协议》" }
        login.tap(R.id.tv_get_code)
        // The agreement checkbox is checked before the phone number, so with both missing only the
        // agreement toast shows.
        assertEquals("请阅读用户协议", toast())
        login.findViewById<CheckBox>(R.id.cb_tongyi).isChecked = true
        login.tap(R.id.tv_get_code)
        assertEquals("请输入手机号码", toast())

        val phone = "13900090501"
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        login.tap(R.id.tv_get_code)
        val code = login.findViewById<EditText>(R.id.et_code)
        // A non-null tag on the code field is taken as the sign that the send-code request has
        // answered.
        waitFor("ticket") { code.tag != null }
        assertEquals("", code.text.toString()) // the user types the code the SMS brings
        // After sending, the get-code button shows a countdown of digits followed by s, such as
        // 60s.
        assertTrue(login.findViewById<TextView>(R.id.tv_get_code).text.matches(Regex("\\d+s")))
        login.tap(R.id.btn_login)
        assertEquals("请输入验证码", toast())
        // backend.lastSmsCode reads the code the test backend issued for this phone.
        code.setText(backend.lastSmsCode(phone))
        login.tap(R.id.btn_login)

        waitFor("main") { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals(phone, UserUtil.getUser(app).phone)
        assertTrue(UserUtil.isLogin(app))
        // The profile call proves the stored token is accepted by the backend, not merely saved.
        assertEquals(200, call("GET", "member/profile", null, "Authorization" to UserUtil.getAccessToken(app)!!)["status"].asInt)
    }

    @Test
    fun wrongCodeShowsTheBackendMessageAndStoresNothing() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<CheckBox>(R.id.cb_tongyi).isChecked = true
        login.findViewById<EditText>(R.id.et_phone).setText("13900090502")
        login.tap(R.id.tv_get_code)
        val code = login.findViewById<EditText>(R.id.et_code)
        waitFor("ticket") { code.tag != null }
        // Picks whichever of the two fixed codes differs from the one actually sent, so the code
        // entered is always wrong.
        code.setText(if (backend.lastSmsCode("13900090502") == "000000") "111111" else "000000")
        login.tap(R.id.btn_login)
        waitForToast("验证码错误")
        assertFalse(UserUtil.isLogin(app))
        // With no session stored, getAccessToken gives an empty string here, not null.
        assertEquals("", UserUtil.getAccessToken(app))
        assertNull(UserUtil.getUser(app).phone)
        assertNull(shadowOf(login).nextStartedActivity)
    }
}
