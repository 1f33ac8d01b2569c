package top.garsanex.www.fragment

import android.Manifest
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import top.garsanex.www.AppTestBase
import top.garsanex.www.MainActivity
import top.garsanex.www.R
import top.garsanex.www.utils.UserUtil

class MineFragmentTest : AppTestBase() {

    @Test
    fun unbindingTheCarLeavesMineWithNoCar() {
        val phone = "13800001301"
        login(phone)
        call("POST", "car/add", mapOf("vin" to "LSVAU2180N2183302", "carType" to "小型轿车", "engineNumber" to "EA211A02",
            "carOwner" to "李四", "licensePlate" to "粤B13D01", "registrationDate" to "2020-03-05", "brand" to "大众 朗逸"),
            "Authorization" to UserUtil.getAccessToken(app)!!)
        login(phone)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_mine
        waitFor("car panel") { main.findViewById<View>(R.id.cl_bind).isShown }
        assertEquals("粤B13D01", main.findViewById<TextView>(R.id.tv_mine_carnumber).text.toString())

        main.findViewById<View>(R.id.tv_mine_unbindcar).performClick()
        assertTrue(texts(main).contains("解绑车辆后您将失去"))
        val unbind = main.findViewById<TextView>(R.id.tv_cancel)
        assertEquals("仍要解绑", unbind.text.toString())
        unbind.performClick()
        waitFor("no car panel") { main.findViewById<View>(R.id.cl_unbind).isShown && !main.findViewById<View>(R.id.cl_bind).isShown }
        waitFor("profile without car") { UserUtil.getUser(app).cars.isNullOrEmpty() }
    }
}
