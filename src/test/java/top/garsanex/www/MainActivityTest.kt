/*
 * Checks MainActivity's bottom navigation, profile reload and session expiry against the loopback
 * backend. Each test calls login() where a session is needed, and only then builds the activity,
 * so the screen reads the stored token and user from UserUtil when it is created. The state the
 * tests share with the app is MotorApplication's headers map and what UserUtil stores. Results
 * that come from the app's IO threads are polled with waitFor, which idles the main looper between
 * checks.
 */
package top.garsanex.www

import android.Manifest
import android.content.pm.PackageManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.greenrobot.eventbus.EventBus
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import top.garsanex.www.activity.LoginActivity
import top.garsanex.www.events.GetUserInfo
import top.garsanex.www.utils.UserUtil

class MainActivityTest : AppTestBase() {

    @Test
    fun tabsSwitchPagesAndMineNeedsLoginThenTheLocationPermission() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        val pager = main.findViewById<ViewPager>(R.id.view_pager)
        // Choosing the equity tab moves the pager to index 1.
        nav.selectedItemId = R.id.navigation_equity
        assertEquals(1, pager.currentItem)
        // Without a session, Mine starts LoginActivity and is refused: the pager and the selected
        // tab both stay on equity.
        nav.selectedItemId = R.id.navigation_mine
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(1, pager.currentItem)
        assertEquals(R.id.navigation_equity, nav.selectedItemId)

        login() // the login screen then opens a new main screen
        val member = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val memberPager = member.findViewById<ViewPager>(R.id.view_pager)
        member.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_mine
        // With a session, Mine first requests coarse location, and the pager stays at 0 until the
        // answer arrives.
        val request = shadowOf(member).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION), request.requestedPermissions.toList())
        assertEquals(0, memberPager.currentItem)
        // The grant is recorded on the shadow application before the callback, so the app's
        // permission state matches the GRANTED result passed in.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        member.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The switch to page 2 happens after the callback returns, so it is polled rather than
        // asserted at once.
        waitFor("mine page") { memberPager.currentItem == 2 }
        // The phone stored by login() is shown with its middle four digits masked.
        assertTrue(texts(member).contains("注册手机：138****0001"))
    }

    @Test
    fun getUserInfoReloadsTheStoredProfile() {
        val user = login("13900090801")
        // The stored user is cleared, so only a reload triggered by the event can bring the phone
        // back.
        UserUtil.setUser(app, null)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The activity built on the line before must already exist for a subscriber to receive
        // this post.
        EventBus.getDefault().post(GetUserInfo())
        waitFor("profile") { UserUtil.getUser(app).phone == user.phone }
    }

    @Test
    fun a401RefreshesTheSessionWithAValidRefreshTokenElseOpensLogin() {
        login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val motor = app as MotorApplication
        // The backend rejects this token, so the profile call answers 401.
        motor.headers["Authorization"] = "stale"
        main.onMessageEvent(GetUserInfo())
        // The expiry toast shows even on the path where the refresh succeeds.
        waitForToast("登录已过期，请重新登录")
        waitFor("refreshed token") { motor.headers["Authorization"] != "stale" }
        // The header now holds the newly stored access token, and no login screen was started.
        assertEquals(UserUtil.getAccessToken(app), motor.headers["Authorization"])
        assertNull(shadowOf(main).nextStartedActivity)

        motor.headers["Authorization"] = "stale"
        // A refresh expiry 1 ms in the past makes the stored refresh token count as expired, so
        // the next 401 cannot be refreshed and LoginActivity opens instead.
        UserUtil.setRefreshTokenExpiresTime(app, System.currentTimeMillis() - 1)
        main.onMessageEvent(GetUserInfo())
        waitFor("login screen") { shadowOf(main).nextStartedActivity?.component?.className == LoginActivity::class.java.name }
        waitFor("screens closed") { main.isFinishing }
    }
}
