/*
 * Checks changing the phone number by SMS code. The get-code button first asks for a phone number;
 * with the current phone it sets a tag on the code field and leaves the field empty. The code the
 * backend last sent is typed in, and the change button then asks for the missing new phone. Once
 * the new phone is filled, the success popup's confirm closes the screen and the stored user's
 * phone becomes the new number.
 */
package top.garsanex.www.activity

import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import top.garsanex.www.AppTestBase
import top.garsanex.www.MainActivity
import top.garsanex.www.R
import top.garsanex.www.utils.UserUtil

class UpdatePhoneActivityTest : AppTestBase() {

    @Test
    fun smsCodeChangesThePhoneAndTheStoredUser() {
        login("13900091001")
        Robolectric.buildActivity(MainActivity::class.java).setup() // reloads the profile on GetUserInfo
        val screen = Robolectric.buildActivity(UpdatePhoneActivity::class.java).setup().get()
        screen.tap(R.id.btn_updatePhone_getCode)
        assertEquals("请输入手机号码", toast())

        screen.findViewById<EditText>(R.id.et_updatePhone_phone).setText("13900091001")
        screen.tap(R.id.btn_updatePhone_getCode)
        val code = screen.findViewById<EditText>(R.id.et_updatePhone_code)
        // A tag appearing on the code field is taken as the sign that the code request has
        // returned.
        waitFor("ticket") { code.tag != null }
        assertEquals("", code.text.toString()) // the user types the code the SMS brings
        // lastSmsCode gives the code the backend produced for that phone.
        code.setText(backend.lastSmsCode("13900091001"))
        // Resetting clears the earlier ask-for-phone toast, so the wait below can only match a new
        // one.
        ShadowToast.reset()
        screen.tap(R.id.btn_updatePhone_change) // new phone still empty
        waitForToast("请输入手机号码")

        screen.findViewById<EditText>(R.id.et_updatePhone_newPhone).setText("13900091002")
        screen.tap(R.id.btn_updatePhone_change)
        waitFor("popup") { texts(screen).contains("更换成功") }
        screen.findViewById<TextView>(R.id.tv_confirm).performClick()
        assertTrue(screen.isFinishing)
        // The stored user is polled rather than asserted at once, so an update that lands after
        // the screen closes still passes.
        waitFor("stored user") { UserUtil.getUser(app).phone == "13900091002" }
    }
}
