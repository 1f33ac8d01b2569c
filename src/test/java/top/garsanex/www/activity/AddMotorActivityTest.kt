/*
 * Walks the add-car flow across activities that Robolectric does not start on its own. Each
 * started intent is read from the shadow of its starter and the next activity is built from it by
 * hand. Each result is handed back with receiveResult, first from BrandModelActivity to
 * BrandActivity, then from BrandActivity to AddMotorActivity. Once the form is filled and sent,
 * the backend stores the car, the profile refresh brings it into UserUtil, and after pause and
 * resume the Mine tab shows the plate. A second test checks that the VIN is required before
 * anything is sent.
 */
package top.garsanex.www.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import top.garsanex.www.AppTestBase
import top.garsanex.www.MainActivity
import top.garsanex.www.R
import top.garsanex.www.utils.UserUtil

class AddMotorActivityTest : AppTestBase() {

    /**
     * childCount covers only the rows that are laid out, not the adapter's whole list.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { texts(list.getChildAt(it)) }

    @Test
    fun addsACarPickedFromBrandAndModelAndMineShowsIt() {
        login("13800001201")
        // Both permissions are granted up front, so no permission request stops the switch to
        // Mine.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION)
        val mainController = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = mainController.get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_mine
        // cl_unbind being shown means Mine was reached and the member has no car yet.
        waitFor("mine") { main.findViewById<View>(R.id.cl_unbind).isShown }
        main.findViewById<View>(R.id.tv_mine_add).performClick()
        val add = Robolectric.buildActivity(AddMotorActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()

        // the licence scan: the OCR stand-in's error reaches the user, the form stays for manual entry
        add.findViewById<View>(R.id.iv_scan).performClick()
        val camera = shadowOf(add).nextStartedActivityForResult
        // The camera result carries no data intent.
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null)
        waitForToast("此环境不支持行驶证识别")

        add.findViewById<View>(R.id.add_motor_brand_rl).performClick()
        val toBrand = shadowOf(add).nextStartedActivityForResult.intent
        val brand = Robolectric.buildActivity(BrandActivity::class.java, toBrand).setup().get()
        val brands = brand.findViewById<RecyclerView>(R.id.rv_list)
        waitFor("brands") { brands.childCount > 0 }
        // The first row of a letter carries its letter header; 比亚迪 is in B after 宝马, so its row
        // has none.
        assertEquals(listOf("A", "奥迪"), rows(brands)[0])
        assertEquals(listOf("B", "宝马"), rows(brands)[1])
        assertEquals(listOf("比亚迪"), rows(brands)[2])
        // a touch on "D" of the A-Z index scrolls 大众 to the top
        val index = brand.findViewById<View>(R.id.index_view_list)
        // The index has 26 equal letter bands and D is the fourth (index 3), so 3.5/26 of the
        // height is the band's centre: for an index 520 px tall, y = 70, inside the 60–80 band.
        val y = index.height * 3.5f / 26
        index.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, y, 0))
        // 大众 is at adapter position 4, so it has to become the first visible row.
        waitFor("scroll") { (brands.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 4 }
        assertEquals(listOf("D", "大众"), texts(brands.getChildAt(0)))

        brands.getChildAt(0).performClick()
        val toModel = shadowOf(brand).nextStartedActivityForResult.intent
        val model = Robolectric.buildActivity(BrandModelActivity::class.java, toModel).setup().get()
        val models = model.findViewById<RecyclerView>(R.id.recyclerView)
        // Exactly three model rows are expected.
        waitFor("models") { models.childCount == 3 }
        assertEquals(listOf("大众", "大众 帕萨特"), rows(models)[0])
        // Pressing next with no model chosen only shows a toast.
        model.findViewById<Button>(R.id.btn_next).performClick()
        waitForToast("请选择品牌型号")
        // Row 1 is picked; it reaches the form as brand plus model, which is checked below.
        models.getChildAt(1).performClick()
        model.findViewById<Button>(R.id.btn_next).performClick()
        // Each result is passed on by hand; BrandActivity finishes once it has received the model.
        shadowOf(brand).receiveResult(toModel, shadowOf(model).resultCode, shadowOf(model).resultIntent)
        assertTrue(brand.isFinishing)
        shadowOf(add).receiveResult(toBrand, shadowOf(brand).resultCode, shadowOf(brand).resultIntent)
        assertEquals("大众 朗逸", add.findViewById<TextView>(R.id.add_motor_brand_tv).text.toString())

        add.findViewById<EditText>(R.id.add_motor_frame_et).setText("LSVAU2180N2183301")
        add.findViewById<EditText>(R.id.add_motor_engine_et).setText("EA211A01")
        add.findViewById<EditText>(R.id.add_motor_owner_et).setText("张三")
        add.findViewById<EditText>(R.id.add_motor_num_et).setText("粤B12D01")
        add.findViewById<View>(R.id.add_motor_type_rl).performClick()
        // Picks the first car type in the dialog.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(0)
        add.findViewById<View>(R.id.btn_next).performClick()
        // The registration date is still empty, so sending stops at its toast.
        waitForToast("请输入注册日期")
        add.findViewById<View>(R.id.add_motor_time_rl).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePicker months start at 0, so month 2 shows as 03 in the form.
            updateDate(2020, 2, 5)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        waitFor("date") { add.findViewById<TextView>(R.id.add_motor_time_tv).text.toString() == "2020-03-05" }
        add.findViewById<View>(R.id.btn_next).performClick()
        // The screen finishes only after the backend has accepted the car.
        waitFor("car added") { add.isFinishing }

        waitFor("profile") { UserUtil.getUser(app).cars?.size == 1 }
        // Pause and resume make Mine redraw from the refreshed stored user, which now has one car.
        mainController.pause().resume()
        assertTrue(main.findViewById<View>(R.id.cl_bind).isShown)
        assertEquals("粤B12D01", main.findViewById<TextView>(R.id.tv_mine_carnumber).text.toString())
    }

    @Test
    fun anEmptyVinIsAskedFor() {
        // Built without login or intent extras; the VIN check runs before any request, so the
        // toast is read at once, with no waiting.
        val add = Robolectric.buildActivity(AddMotorActivity::class.java).setup().get()
        add.findViewById<EditText>(R.id.add_motor_engine_et).setText("EA211A01")
        add.findViewById<View>(R.id.btn_next).performClick()
        assertEquals("请输入车辆识别码", toast())
    }
}
