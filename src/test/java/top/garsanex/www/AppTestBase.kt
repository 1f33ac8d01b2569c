package top.garsanex.www

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import io.reactivex.plugins.RxJavaPlugins
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import top.garsanex.www.http.entity.LoginResult
import top.garsanex.www.http.entity.TokenEntity
import top.garsanex.www.utils.UserUtil
import java.net.ServerSocket

/**
 * Base of the app's tests: the backend replacement runs on loopback and backend.url points the app at it
 * before MotorApplication starts.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    companion object {
        lateinit var backend: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            if (!::backend.isInitialized) backend = BackendServer.start(0)
            System.setProperty("backend.url", backend.url())
        }
    }

    val app get() = RuntimeEnvironment.getApplication()

    /** A phone has a device id; Robolectric's settings start without one. */
    @Before
    fun deviceId() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
    }

    /** Runs the main looper until the condition holds, while the app's IO threads answer. */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /** Taps a view once the app's anti-shake interval (wall clock) has passed. */
    fun Activity.tap(id: Int) {
        Thread.sleep(1001)
        findViewById<View>(id).performClick()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun waitForToast(text: String) = waitFor("toast $text") { toast() == text }

    /** The texts of the visible TextViews under a view, in layout order. */
    fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        if (view is TextView) return listOf(view.text.toString()).filter { it.isNotBlank() }
        if (view is ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        return emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    /** Runs block while the app's requests go to a server that takes them but never answers; at the end it drops them, as a lost connection does. */
    fun stalled(block: () -> Unit) = ServerSocket(0).use {
        System.setProperty("backend.url", "http://127.0.0.1:${it.localPort}/")
        try { block() } finally { System.setProperty("backend.url", backend.url()) }
    }

    /** What RxJava hands on as uncaught (on a phone, a crash) while block runs and for a second after it. */
    fun crashes(block: () -> Unit): List<Throwable> {
        val caught = ArrayList<Throwable>()
        RxJavaPlugins.setErrorHandler { caught += it }
        try {
            block()
            repeat(50) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        } finally { RxJavaPlugins.reset() }
        return caught
    }

    /** The text of the QR code that fills a bitmap, read as a scanner would. */
    fun qrText(qr: Bitmap): String {
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels))), mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }

    /** Signs a member in at the backend (SMS code, login) and stores the session as the app does. */
    fun login(phone: String = "13800000001"): LoginResult {
        val sms = call("POST", "captcha/sms/send", mapOf("phone" to phone))
        val ticket = sms["result"].asJsonObject["ticket"].asString
        val tokens = call("POST", "auth/login", mapOf("phone" to phone, "captcha" to backend.lastSmsCode(phone)), "sms-ticket" to ticket)
        val token = Gson().fromJson(tokens["result"], TokenEntity::class.java)
        UserUtil.setIsFirst(app, false)
        UserUtil.saveToken(app, token)
        val user = Gson().fromJson(call("GET", "member/profile", null, "Authorization" to token.token.token)["result"], LoginResult::class.java)
        UserUtil.saveUser(app, user)
        return user
    }

    fun call(method: String, path: String, body: Any?, vararg headers: Pair<String, String>): JsonObject {
        val request = Request.Builder().url(backend.url() + path)
            .method(method, body?.let { Gson().toJson(it).toRequestBody("application/json".toMediaType()) })
        headers.forEach { request.header(it.first, it.second) }
        OkHttpClient().newCall(request.build()).execute().use {
            return Gson().fromJson(it.body!!.string(), JsonObject::class.java)
        }
    }
}
