/*
 * Drives the rescue application screen from the picked photo to the submitted order and the
 * follow-up dialogs. The two top-level helpers grant location and give a fix, and they open the
 * screen for a signed-in member whose stored plate is derived from the phone. The class helpers
 * answer the photo picker, list dialogs and map results, and click submit while respecting the
 * button's anti-shake interval. Validation runs in layers: the photo is checked first, the other
 * fields only after the upload, and the service end last. After a submit a waiting dialog shows;
 * the backend's order status and a jump of the main looper's clock decide whether it turns into a
 * confirmed or a failed dialog.
 */
package top.garsanex.www.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.amap.api.services.core.PoiStore
import com.google.gson.Gson
import com.gardalix.payutil.widget.ZhifuDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import top.garsanex.www.AppTestBase
import top.garsanex.www.R
import top.garsanex.www.http.entity.RescueItemBean
import top.garsanex.www.utils.OssService
import top.garsanex.www.utils.UserUtil
import java.io.File
import java.time.Duration

/** A location fix for the Amap stand-in (as the device would give). */
fun AppTestBase.allowLocation(latitude: Double, longitude: Double) {
    // Fine location is granted before simulateLocation delivers the fix, and the fix is stamped
    // with the current time.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
        it.latitude = latitude
        it.longitude = longitude
        it.time = System.currentTimeMillis()
    })
}

/** A signed-in member with a bound plate, and the rescue application screen for one of the backend's items. */
fun AppTestBase.openApplication(phone: String, type: String): ApplyRescueActivity {
    // The plate is "粤B" plus the phone's last five digits: a phone ending 02401 gives 粤B02401, as
    // asserted in the towing test.
    UserUtil.saveUser(app, login(phone).copy(licensePlate = "粤B" + phone.takeLast(5)))
    // Items are fetched without a token; first throws if the backend has no item of the given
    // type.
    val items = call("GET", "rescue/items", null)["result"].asJsonArray.map { Gson().fromJson(it, RescueItemBean::class.java) }
    val intent = Intent(app, ApplyRescueActivity::class.java).putExtra("rescueItemBean", items.first { it.type == type })
    return Robolectric.buildActivity(ApplyRescueActivity::class.java, intent).setup().get()
}

class ApplyRescueActivityTest : AppTestBase() {

    /** The OSS client is built once per process; a fresh one per test, as in a new app process. */
    private fun freshOssClient() = OssService::class.java.getDeclaredField("mOss").run { isAccessible = true; set(null, null) }

    /** Answers the photo picker (opened from the strip's add cell) with one image file. */
    private fun addPhoto(apply: ApplyRescueActivity) {
        val strip = apply.findViewById<RecyclerView>(R.id.recyclerView4)
        waitFor("add cell") { strip.childCount > 0 }
        // Before any photo is added, the strip's last child is the add cell.
        strip.getChildAt(strip.childCount - 1).performClick()
        // The image bytes are written into the cache on each call.
        val file = File(app.cacheDir, "scene.png").apply { writeBytes(Base64Png) }
        val picker = shadowOf(apply).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(apply).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitLong("photo added") { apply.data!!.size == 1 }
    }

    /** Uploads and the first use of the OSS client take longer than waitFor allows on a busy machine. */
    private fun waitLong(what: String, condition: () -> Boolean) {
        // Up to ten rounds of waitFor, about 20 s each; failures in the first nine are swallowed
        // and only the last one's failure is reported.
        repeat(9) { if (runCatching { waitFor(what, condition) }.isSuccess) return }
        waitFor(what, condition)
    }

    private var lastCommit = 0L

    /** Clicks submit once the button's 2 s anti-shake interval (on System.currentTimeMillis) has passed. */
    private fun commit(apply: ApplyRescueActivity) {
        // Advances the main looper's clock so delayed tasks run; the anti-shake interval uses the
        // wall clock, hence the sleeps below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Waits at most 50 × 50 ms = 2.5 s for 2100 ms to pass since the last commit; on the first
        // commit lastCommit is 0, so no sleep happens.
        repeat(50) { if (System.currentTimeMillis() - lastCommit < 2100) Thread.sleep(50) }
        lastCommit = System.currentTimeMillis()
        apply.findViewById<View>(R.id.btn_rescue_commit).performClick()
    }

    private fun pick(apply: ApplyRescueActivity, row: Int, item: Int) {
        apply.findViewById<View>(row).performClick()
        // The row opens an AlertDialog list, and item is the index chosen in it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
    }

    /** Opens the map from a point row and answers with a place, as MapActivity does. */
    private fun point(apply: ApplyRescueActivity, row: Int, name: String) {
        apply.findViewById<View>(row).performClick()
        val map = shadowOf(apply).nextStartedActivityForResult
        // first throws if PoiStore has no place with that title.
        shadowOf(apply).receiveResult(map.intent, MapActivity.RESULT_CODE, Intent().putExtra("poi", PoiStore.all().first { it.title == name }))
    }

    /**
     * The member's first page of up to ten orders, of any status.
     */
    private fun orders() = call("GET", "order/list?pageIndex=1&pageSize=10&orderStatus=ALL", null,
        "Authorization" to UserUtil.getAccessToken(app)!!)["result"].asJsonObject

    /**
     * Reads only views under the activity's content view.
     */
    private fun popupTexts(apply: Activity) = texts(apply.findViewById<View>(android.R.id.content))

    @Test
    fun towingWithPhotosPointsAndPickersSendsTheOrderAndTheConfirmedOrderOpensPayment() {
        freshOssClient()
        allowLocation(22.5405, 113.9530)
        val apply = openApplication("13800002401", "TRAILE")
        assertTrue(texts(apply).containsAll(listOf("拖车申请", "¥ 300.00元起", "粤B02401", "13800002401")))

        // With no photo, the toast comes straight away with no upload, so it is read without
        // waiting.
        commit(apply)
        assertEquals("请上传照片", toast())
        addPhoto(apply)
        apply.findViewById<TextView>(R.id.tv_rescue_carOwner).text = "张三"
        commit(apply)
        waitLong("toast") { toast() == "请输入驱动方式" } // checked only after the upload
        pick(apply, R.id.cl_rescue_qdfs, 2) // 四轮驱动
        pick(apply, R.id.cl_rescue_ltqk, 1) // 前轮不能转动: a helper wheel
        pick(apply, R.id.cl_rescue_wzqk, 1) // 地下一层: one floor underground
        point(apply, R.id.cl_rescue_serviceStart, "南山科技园加油站")
        commit(apply)
        waitLong("toast") { toast() == "请选择服务终点" }
        point(apply, R.id.cl_rescue_serviceEnd, "深圳湾汽车服务中心")
        commit(apply)
        waitLong("waiting dialog") { popupTexts(apply).contains("等待确认订单") }
        // The countdown is written as 1 to 3 digits followed by "s".
        assertTrue(popupTexts(apply).any { Regex("^剩余确定时间 \\d{1,3}s").containsMatchIn(it) }) // seconds, whether or not a tick came

        val orderNo = orders()["data"].asJsonArray[0].asJsonObject["orderNo"].asString
        // The order's status is changed directly in the backend, then the looper's clock jumps 300
        // s so the screen's delayed tasks run.
        backend.setOrderStatus(orderNo, "CONFIRMED")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300))
        waitLong("confirmed dialog") { popupTexts(apply).contains("订单已确认") }
        val content = popupTexts(apply).first { it.startsWith("剩余确定时间") }
        // The fees come from the underground and helper-wheel picks made above.
        assertTrue(content, Regex("^剩余确定时间 \\d{1,3}s").containsMatchIn(content) && content.contains("地库救援费X1 = ¥50") && content.contains("辅助轮费X1 = ¥100"))

        apply.findViewById<View>(R.id.tv_confirm).performClick()
        waitFor("payment dialog") { ShadowDialog.getLatestDialog() is ZhifuDialog }
    }

    @Test
    fun aClosedFailureDialogStaysClosedWhenTheScreenComesBack() {
        freshOssClient()
        val apply = openApplication("13800002403", "BATTERY")
        addPhoto(apply)
        apply.findViewById<TextView>(R.id.tv_rescue_carOwner).text = "张三"
        point(apply, R.id.cl_rescue_serviceStart, "南山科技园加油站")
        commit(apply)
        waitLong("waiting dialog") { popupTexts(apply).contains("等待确认订单") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300)) // nobody confirms the order in time
        waitLong("failure dialog") { popupTexts(apply).contains("订单失败") }
        apply.findViewById<View>(R.id.tv_confirm).performClick() // 返回
        // Pause and resume go through Instrumentation, because the test holds the activity rather
        // than its controller.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(apply); callActivityOnResume(apply) }
        assertFalse(popupTexts(apply).contains("订单失败"))
    }

    @Test
    fun refusedUploadTokenShowsTheUploadFailureAndSendsNoOrder() {
        freshOssClient()
        val apply = openApplication("13800002402", "BATTERY")
        // The backend is shared by all tests, so the flag is reset in finally.
        backend.ossTokenRefused = true
        try {
            addPhoto(apply)
            commit(apply)
            waitLong("toast") { toast() == "文件上传失败" }
        } finally {
            backend.ossTokenRefused = false
        }
        // A refused upload leaves the member with no order.
        assertEquals(0, orders()["data"].asJsonArray.size())
    }
}

/**
 * The image bytes that addPhoto writes as the picked file; they are decoded once, when the file's
 * class loads.
 */
private val Base64Png = java.util.Base64.getDecoder().decode(
    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
