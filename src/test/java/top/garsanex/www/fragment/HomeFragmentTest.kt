/*
 * Exercises the home tab of MainActivity against the test backend. Banners, the five service icons
 * and three modules load. A gated icon sends a guest to login and a logged-in user to each
 * service, and banner and module taps open their screens, down to a payment dialog. Pulling to
 * refresh relabels the location. Other tests cover the location label following a fix or a manual
 * pick, a station's navigation and a store's phone call, and leaving the screen while loads stall.
 * settle runs the main looper 50 ms forward; tap finds a view by its exact text and clicks it or
 * its clickable ancestor.
 */
package top.garsanex.www.fragment

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gardalix.payutil.widget.ZhifuDialog
import com.gardalix.rxhttputils.utils.Base64Utils
import com.google.gson.JsonParser
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import top.garsanex.www.AppTestBase
import top.garsanex.www.MainActivity
import top.garsanex.www.MotorApplication
import top.garsanex.www.R
import top.garsanex.www.activity.LoginActivity
import top.garsanex.www.activity.MaintainActivity
import top.garsanex.www.activity.OilingActivity
import top.garsanex.www.activity.OilingOrderActivity
import top.garsanex.www.activity.RescueActivity
import top.garsanex.www.activity.WebActivity
import top.garsanex.www.utils.UserUtil
import java.time.Duration

class HomeFragmentTest : AppTestBase() {

    /**
     * The intents opened below are indexed in this order, so index 1 is the car wash and index 4
     * the member page.
     */
    private val icons = listOf("加油", "洗车", "保养", "救援", "会员权益")

    @Test
    fun homeShowsBannersIconsAndModulesAndTapsFollowTheirLinks() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.findViewById<View>(R.id.smartRefreshLayout)
        val banner = main.findViewById<Banner<*, *>>(R.id.banner)
        // settle runs inside the condition, so each check moves the main looper 50 ms forward and
        // lets posted UI work run; four banners are required.
        waitFor("home data") { settle(); banner.realCount == 4 && texts(home).containsAll(icons + listOf("会员加油 立享折扣", "保养维修 到店核销", "道路救援 极速响应")) }
        // A guest tapping a gated service icon must be sent to login.
        tap(home, "加油")
        assertEquals(LoginActivity::class.java.name, next().component!!.className)

        login()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Each icon is tapped and its intent taken at once, so opened lines up one to one with
        // icons.
        val opened = icons.map { tap(home, it); next() }
        assertEquals(listOf(OilingActivity::class.java, MaintainActivity::class.java, MaintainActivity::class.java, RescueActivity::class.java, WebActivity::class.java).map { it.name },
            opened.map { it.component!!.className })
        // The car-wash and maintenance icons both open MaintainActivity; the car-wash intent
        // carries WASH_THE_CAR as its orderType.
        assertEquals("WASH_THE_CAR", opened[1].getStringExtra("orderType"))
        assertEquals(backend.url() + "page/vip-intro", opened[4].getStringExtra("url"))

        // Stopping auto-play and jumping without animation to startPosition pins the first banner
        // in place, so the click below lands on it.
        banner.stop().setCurrentItem(banner.startPosition, false) // the first banner leads to refuelling
        settle()
        (banner.viewPager2.getChildAt(0) as RecyclerView).layoutManager!!.findViewByPosition(banner.viewPager2.currentItem)!!.performClick()
        assertEquals(OilingActivity::class.java.name, next().component!!.className)
        // Module row 0 is the refuelling module; its more link and its first station are both
        // checked.
        val refuel = (home.findViewById<RecyclerView>(R.id.rv_home_module)).getChildAt(0)
        refuel.findViewById<View>(R.id.tv_home_moduleMore).performClick()
        assertEquals(OilingActivity::class.java.name, next().component!!.className)
        refuel.findViewById<RecyclerView>(R.id.rv_home_moduleItem).getChildAt(0).performClick()
        val order = next()
        assertEquals(OilingOrderActivity::class.java.name, order.component!!.className)
        assertTrue(order.getStringExtra("refuelStationId")!!.isNotEmpty())
        (home.findViewById<RecyclerView>(R.id.rv_home_module)).getChildAt(1).findViewById<RecyclerView>(R.id.rv_home_moduleItem).getChildAt(1).performClick()
        // Item 1 of module row 1 opens MaintainActivity; its intent is built into a real screen so
        // the package card loads and can be committed.
        val maintain = Robolectric.buildActivity(MaintainActivity::class.java, next()).setup().get()
        waitFor("maintenance card") { texts(maintain).containsAll(listOf("保养", "大保养套餐")) }
        maintain.findViewById<View>(R.id.tv_maintain_bottom_commit).performClick()
        // Committing the package must end with the payment dialog as the latest dialog.
        waitFor("order created, payment dialog") { ShadowDialog.getLatestDialog() is ZhifuDialog }

        // pulling down re-reads the stored place for the label, then reloads
        UserUtil.setLocation(app, Base64Utils.encode("{\"city\":\"广州市\",\"district\":\"天河区\",\"latitude\":23.1246,\"longitude\":113.3612,\"province\":\"广东省\"}"))
        val refresh = home as SmartRefreshLayout
        // autoRefresh starts the same refresh a pull-down would; the wait needs the refresh
        // finished (state None) and the stored city on the label.
        refresh.autoRefresh()
        waitFor("refreshed") { settle(); refresh.state == RefreshState.None && main.findViewById<TextView>(R.id.tv_location).text.toString() == "广州市" }
    }

    @Test
    fun serviceLocationFollowsTheFixOrAManualPickUntilSetBackToAutomatic() {
        login()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Seeds a last known GPS fix that the location lookup can return, with a non-zero time; it
        // is expected to resolve to the place checked below.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 23.1246; longitude = 113.3612; time = 1 })
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // place() decodes the application's x-location header in the same way as the stored
        // location, so the two can be compared.
        val motor = app as MotorApplication
        val home = main.findViewById<View>(R.id.smartRefreshLayout)
        val label = main.findViewById<TextView>(R.id.tv_location)
        val info = main.findViewById<TextView>(R.id.tv_location_info)
        waitFor("home data") { settle(); texts(home).containsAll(icons) }
        // Before any fix, the label shows 深圳市.
        assertEquals("深圳市", label.text.toString())

        tap(home, "加油") // a gated tap starts location
        // The fix shows first in the header and the stored location; the label changes only after
        // the pause and resume below.
        waitFor("fix") { place(motor.headers["x-location"]) == "广东省 广州市" }
        assertEquals("广东省 广州市", place(UserUtil.getLocation(app)))
        controller.pause().resume()
        assertEquals("广州市", label.text.toString())

        // Reads the distance of the first station in the refuelling module, so the reload after a
        // manual pick can be detected as a change.
        val distance = { (home.findViewById<RecyclerView>(R.id.rv_home_module).getChildAt(0) as ViewGroup).findViewById<RecyclerView>(R.id.rv_home_moduleItem).getChildAt(0).findViewById<TextView>(R.id.tv_home_item_oilingDistance).text.toString() }
        val before = distance()
        main.findViewById<View>(R.id.cl_location).performClick()
        // The picker is two list dialogs, province then city; items 2 and 1 pick the entries
        // noted.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2) // 广东省
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1) // 深圳市
        assertEquals("广东省 深圳市", place(motor.headers["x-location"]))
        assertEquals("深圳市", label.text.toString())
        // After a manual pick, the label shows the chosen city and the info line offers the
        // located city as the default.
        assertEquals("默认地址:广州市", info.text.toString())
        waitFor("home reloaded") { settle(); distance() != before }
        controller.pause().resume()
        // The manual pick survives pause and resume, unlike the label's earlier default.
        assertEquals("深圳市", label.text.toString())

        // Tapping the info line returns to automatic: the label and the header go back to the
        // stored located place.
        info.performClick()
        assertEquals("广州市", label.text.toString())
        assertEquals(UserUtil.getLocation(app), motor.headers["x-location"])
    }

    @Test
    @Config(qualifiers = "h2000dp") // room for the store list under the maintenance card
    fun aStationsNavigationOpensTheChosenMapAppOrSaysItIsMissingAndAStoreCanBeCalled() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.findViewById<View>(R.id.smartRefreshLayout)
        waitFor("stations") { settle(); texts(home).contains("会员加油 立享折扣") }
        val station = (home.findViewById<RecyclerView>(R.id.rv_home_module).getChildAt(0) as ViewGroup)
            .findViewById<RecyclerView>(R.id.rv_home_moduleItem).getChildAt(0)
        // The navigation click shows a chooser on the window; picking the first map app by its
        // text must start an ACTION_VIEW intent for a route plan starting with the destination
        // latitude.
        station.findViewById<View>(R.id.tv_home_item_oilingNavigation).performClick()
        tap(main.window.decorView, "高德地图")
        val map = next()
        assertEquals(Intent.ACTION_VIEW, map.action)
        assertTrue(map.dataString!!, map.dataString!!.startsWith("amapuri://route/plan/?dlat="))

        login() // a store's phone, on the maintenance screen that home opens
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        tap(home, "保养")
        val stores = Robolectric.buildActivity(MaintainActivity::class.java, next()).setup().get().findViewById<RecyclerView>(R.id.rv_maintain)
        waitFor("stores") { settle(); stores.childCount > 0 }
        stores.getChildAt(0).findViewById<View>(R.id.iv_maintain_item_phone).performClick()
        val dial = next()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The store's number is put into the dialler (ACTION_DIAL), not called, and must be a 0755
        // number.
        assertTrue(dial.dataString!!, dial.dataString!!.matches(Regex("tel:0755-\\d+")))

        // checkActivities(true) makes startActivity throw for intents that nothing resolves, so
        // the second map app is reported as not installed.
        shadowOf(app).checkActivities(true)
        station.findViewById<View>(R.id.tv_home_item_oilingNavigation).performClick()
        tap(main.window.decorView, "百度地图")
        waitForToast("您尚未安装百度地图")
    }

    @Test
    fun leavingWhileHomeAndNewsLoadDoesNotCrash() {
        // The screen goes from setup through pause and stop to destroy inside stalled, and the
        // test passes only if crashes returns no throwable.
        assertEquals(listOf<Throwable>(), crashes {
            stalled { Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy() }
        })
    }

    /**
     * Moves the main looper 50 ms forward, running whatever is due in that span.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Each call removes and returns the next started intent, so successive calls give successive
     * screens.
     */
    private fun next(): Intent = shadowOf(app).nextStartedActivity

    /**
     * Reads a Base64 JSON place and joins its province and city with a space; the String cast
     * fails on null or a non-string value.
     */
    private fun place(location: Any?) = JsonParser.parseString(String(Base64Utils.decode(location as String))).asJsonObject
        .let { it["province"].asString + " " + it["city"].asString }

    /** Clicks the view showing the text, or the list row holding it. */
    private fun tap(root: View, text: String) {
        var view = find(root, text) ?: throw AssertionError("no view shows $text")
        // Climbs from the matched view to the nearest ancestor with a click listener. It stops at
        // a direct child of a RecyclerView so a list row is clicked, or at the top of the view
        // tree.
        while (view.parent !is RecyclerView && view.parent is View && !view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    /**
     * Depth-first search, children in order, for the first TextView, buttons included, whose whole
     * text equals the string; null if there is none.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }
}
