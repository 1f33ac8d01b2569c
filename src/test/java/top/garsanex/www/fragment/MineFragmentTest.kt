/*
 * Drives the Mine tab of MainActivity under Robolectric against the backend. A member binds a car
 * through car/add, then logs in again, and the tab must show the masked phone, the car panel and
 * the car's numbers, with each entry starting its own screen. mineWithCar repeats that setup for
 * the unbinding tests. One confirms the unbind and waits for both the no-car panel and the stored
 * profile to lose the car; the other tears the activity down while the unbind request is under way
 * and expects no crash.
 */
package top.garsanex.www.fragment

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import top.garsanex.www.AppTestBase
import top.garsanex.www.MainActivity
import top.garsanex.www.R
import top.garsanex.www.activity.AboutActivity
import top.garsanex.www.activity.BuyVipActivity
import top.garsanex.www.activity.MyInviteActivity
import top.garsanex.www.activity.OrderListActivity
import top.garsanex.www.activity.RecommendAwardActivity
import top.garsanex.www.activity.UpdatePhoneActivity
import top.garsanex.www.utils.UserUtil

class MineFragmentTest : AppTestBase() {

    @Test
    fun showsTheStoredUserAndOpensEachEntry() {
        // The first login supplies the access token that car/add needs in its Authorization
        // header.
        login("13900090901")
        call("POST", "car/add", mapOf("vin" to "LSVAM4187C2090901", "carType" to "小型轿车", "engineNumber" to "E090901",
            "carOwner" to "张三", "licensePlate" to "粤B90901", "registrationDate" to "2020-01-15", "brand" to "大众"),
            "Authorization" to UserUtil.getAccessToken(app)!!)
        // Logging in again after the car is bound gives the user whose cars[0].annualInspectDay is
        // the expected text below. The backend's profile computes it as the days from today to the
        // next anniversary of registrationDate: seen on 2024-03-01, 2020-01-15 gives the days up
        // to 2025-01-15.
        val user = login("13900090901")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selecting the Mine tab moves the ViewPager to page index 2, and the wait holds every
        // read below until that has happened.
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_mine
        waitFor("mine page") { main.findViewById<ViewPager>(R.id.view_pager).currentItem == 2 }

        // The phone is masked as its first three digits, four stars and its last four, so
        // 13900090901 shows as 139****0901.
        assertEquals("注册手机：139****0901", main.findViewById<TextView>(R.id.tv_mine_phone).text.toString())
        // With a bound car and no VIP card, only the car panel is visible, and the no-car and VIP
        // panels stay gone.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), listOf(R.id.cl_unbind, R.id.cl_bind, R.id.cl_bind_vip).map { main.findViewById<View>(it).visibility })
        // The expected "2" is the refuel gift count that the backend's addCar credits once, on a
        // member's first bind.
        assertEquals(listOf("粤B90901", "2", user.cars!![0].annualInspectDay.toString()),
            listOf(R.id.tv_mine_carnumber, R.id.tv_mine_equitynum, R.id.tv_mine_checkdate).map { main.findViewById<TextView>(it).text.toString() })

        mapOf(R.id.tv_mine_change to UpdatePhoneActivity::class, R.id.iv_mine_joinvip to BuyVipActivity::class,
            R.id.cl_personal_vip to BuyVipActivity::class, R.id.cl_personal_order to OrderListActivity::class,
            R.id.cl_personal_recommend to RecommendAwardActivity::class, R.id.cl_personal_invite to MyInviteActivity::class,
            R.id.cl_personal_about to AboutActivity::class).forEach { (id, screen) ->
            main.findViewById<View>(id).performClick()
            // nextStartedActivity removes the intent it returns, so each check sees only the
            // activity started by the click just made.
            assertEquals(screen.java.name, shadowOf(main).nextStartedActivity?.component?.className)
        }
    }

    /** Mine with a bound car, opened from its tab. */
    private fun mineWithCar(phone: String, vin: String, plate: String): ActivityController<MainActivity> {
        // Each caller passes its own phone, VIN and plate, because addCar rejects a VIN or plate
        // already bound to any other member and a second car for the same member.
        login(phone)
        call("POST", "car/add", mapOf("vin" to vin, "carType" to "小型轿车", "engineNumber" to "EA211A02",
            "carOwner" to "李四", "licensePlate" to plate, "registrationDate" to "2020-03-05", "brand" to "大众 朗逸"),
            "Authorization" to UserUtil.getAccessToken(app)!!)
        login(phone)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_mine
        // isShown needs the view and all its ancestors to be visible, so this waits until the Mine
        // page is really on screen with the car panel.
        waitFor("car panel") { controller.get().findViewById<View>(R.id.cl_bind).isShown }
        return controller
    }

    @Test
    fun unbindingTheCarLeavesMineWithNoCar() {
        val main = mineWithCar("13800001301", "LSVAU2180N2183302", "粤B13D01").get()
        assertEquals("粤B13D01", main.findViewById<TextView>(R.id.tv_mine_carnumber).text.toString())

        main.findViewById<View>(R.id.tv_mine_unbindcar).performClick()
        // Unbinding asks first, and the warning text must be on screen before anything is sent.
        assertTrue(texts(main).contains("解绑车辆后您将失去"))
        val unbind = main.findViewById<TextView>(R.id.tv_cancel)
        // In this dialog the tv_cancel view is the one that confirms the unbind, labelled 仍要解绑.
        assertEquals("仍要解绑", unbind.text.toString())
        unbind.performClick()
        // The panel swap and the stored profile are awaited separately. The backend's delCar also
        // zeroes the member's gift count.
        waitFor("no car panel") { main.findViewById<View>(R.id.cl_unbind).isShown && !main.findViewById<View>(R.id.cl_bind).isShown }
        waitFor("profile without car") { UserUtil.getUser(app).cars.isNullOrEmpty() }
    }

    @Test
    fun leavingWhileTheUnbindRunsDoesNotCrash() {
        val mine = mineWithCar("13800001302", "LSVAU2180N2183303", "粤B13D02")
        mine.get().findViewById<View>(R.id.tv_mine_unbindcar).performClick()
        assertEquals(listOf<Throwable>(), crashes {
            stalled {
                // The confirm click and the main-looper idle put the unbind request on its way.
                // The activity is then paused, stopped and destroyed at once, and the test passes
                // only if crashes collects no throwable.
                mine.get().findViewById<View>(R.id.tv_cancel).performClick()
                shadowOf(Looper.getMainLooper()).idle() // the unbind is on its way
                mine.pause().stop().destroy()
            }
        })
    }
}
