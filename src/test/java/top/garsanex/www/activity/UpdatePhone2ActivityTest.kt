/*
 * Checks changing the phone number by engine number. A car is first registered through the backend
 * API. The forgot link on UpdatePhoneActivity then leads to UpdatePhone2Activity, whose confirm
 * button stays disabled until the engine field is filled. A wrong engine number is refused with a
 * toast. The right one, clicked after the anti-shake interval, shows the success popup and changes
 * the profile's phone on the backend.
 */
package top.garsanex.www.activity

import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import top.garsanex.www.AppTestBase
import top.garsanex.www.R
import top.garsanex.www.utils.UserUtil

class UpdatePhone2ActivityTest : AppTestBase() {

    @Test
    fun engineNumberChangesThePhone() {
        login("13900091101")
        // The token header is built once and passed to call, both for the car registration and for
        // the final profile read.
        val auth = "Authorization" to UserUtil.getAccessToken(app)!!
        // Registers a car whose engine number E091101 is the value the second attempt must enter.
        call("POST", "car/add", mapOf("vin" to "LSVAM4187C2091101", "carType" to "小型轿车", "engineNumber" to "E091101",
            "carOwner" to "张三", "licensePlate" to "粤B91101", "registrationDate" to "2020-01-15", "brand" to "大众"), auth)
        val first = Robolectric.buildActivity(UpdatePhoneActivity::class.java).setup().get()
        first.findViewById<TextView>(R.id.tv_updatePhone_forget).performClick()
        // The forgot link's intent builds the second screen, so that screen receives whatever the
        // first screen put in it.
        val screen = Robolectric.buildActivity(UpdatePhone2Activity::class.java, shadowOf(first).nextStartedActivity).setup().get()

        val confirm = screen.findViewById<TextView>(R.id.et_updatephone2_confirm)
        screen.findViewById<EditText>(R.id.et_updatephone2_newphone).setText("13900091102")
        screen.findViewById<EditText>(R.id.et_updatephone2_phone).setText("13900091101")
        // With both phone fields filled but no engine number, confirm is still disabled; entering
        // an engine number enables it.
        assertFalse(confirm.isEnabled)
        val engine = screen.findViewById<EditText>(R.id.et_updatephone2_engine)
        engine.setText("E000000")
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        waitForToast("发动机号不正确")

        engine.setText("E091101")
        Thread.sleep(1001) // past the anti-shake interval (wall clock)
        confirm.performClick()
        waitFor("popup") { texts(screen).contains("更换成功") }
        // The change is confirmed on the backend through the profile API, not only by the popup.
        assertEquals("13900091102", call("GET", "member/profile", null, auth)["result"].asJsonObject["phone"].asString)
    }
}
