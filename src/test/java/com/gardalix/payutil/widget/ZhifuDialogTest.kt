/*
 * Robolectric tests for the payment dialog, run against a local HTTP server that answers the
 * backend's order endpoint. setUp starts the server on a free port, records each request body,
 * answers with a fixed order string and points the backend.url property at the server. tearDown
 * stops the server and resets that property and PayTask.provider, so tests stay independent.
 * payWithAlipay drives the dialog through an Alipay confirm and waits for the reported result.
 */
package com.gardalix.payutil.widget

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import com.alipay.sdk.app.PayTask
import com.gardalix.payutil.PayApplication
import com.gardalix.payutil.R
import com.gardalix.payutil.wallet.RequestPayResultEventBus
import com.sun.net.httpserver.HttpServer
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = PayApplication::class)
class ZhifuDialogTest {

    private lateinit var activity: Activity
    private lateinit var server: HttpServer
    /**
     * Written from the server's handler thread and read from the test thread, hence a concurrent
     * list.
     */
    private val orderRequests = CopyOnWriteArrayList<String>()
    /**
     * Filled by the dialog's result listener as (code, orderId) pairs.
     */
    private val results = ArrayList<Pair<Int, String?>>()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Port 0 picks a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/pay/alipay/create") { exchange ->
            orderRequests.add(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            val body = """{"status":200,"message":"ok","result":{"orderInfo":"ALI-ORDER-1"}}""".toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // Set after start so the actual bound port goes into the URL.
        System.setProperty("backend.url", "http://127.0.0.1:${server.address.port}/")
    }

    @After
    fun tearDown() {
        server.stop(0)
        System.clearProperty("backend.url")
        PayTask.provider = null
    }

    /**
     * Each call builds and shows a new dialog for order A1, whose id later assertions expect back
     * in every result.
     */
    private fun showDialog(): ZhifuDialog = ZhifuDialog(activity).setOrderId("A1").setPaymentAmount(12.5f)
        .setOnPayResultListener { code, orderId -> results.add(code to orderId) }
        .also { it.show() }

    /** Confirms an Alipay payment and waits for the result the dialog reports. */
    private fun payWithAlipay(): List<Pair<Int, String?>> {
        results.clear()
        val dialog = showDialog()
        dialog.findViewById<RadioButton>(R.id.wallet_dialog_ali_rb).isChecked = true
        dialog.findViewById<View>(R.id.wallet_dialog_confirm).performClick()
        // Loops for up to 10 s, draining the main looper each pass so that callbacks posted to it
        // run, and sleeping briefly so background work can progress.
        val end = System.currentTimeMillis() + 10_000
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Any reported result must also have closed the dialog.
        assertFalse(dialog.isShowing)
        return results.toList()
    }

    @Test
    fun alipayAndWechatRadiosExcludeEachOther() {
        val dialog = showDialog()
        val ali = dialog.findViewById<RadioButton>(R.id.wallet_dialog_ali_rb)
        val wx = dialog.findViewById<RadioButton>(R.id.wallet_dialog_wx_rb)
        // Checking one radio must clear the other, in both directions.
        wx.isChecked = true
        assertFalse(ali.isChecked)
        ali.isChecked = true
        assertFalse(wx.isChecked)
        dialog.dismiss()
    }

    @Test
    fun confirmCreatesTheOrderAtTheBackendAndHandsItToTheBillingStandIn() {
        // the billing stand-in answers unpaid: the user cancelled
        assertEquals(listOf(-2 to "A1"), payWithAlipay())
        // The dialog sends the order id to the create endpoint as JSON, exactly once.
        assertEquals(listOf("""{"orderNo":"A1"}"""), orderRequests)

        // only a test can make it pay; the order string the backend created reaches it
        val handed = CopyOnWriteArrayList<String>()
        // The provider receives the order string and returns a result map. resultStatus 9000 must
        // come back to the listener as code 0.
        PayTask.provider = PayTask.Provider { handed.add(it); mapOf("resultStatus" to "9000") }
        assertEquals(listOf(0 to "A1"), payWithAlipay())
        // The backend's orderInfo reaches PayTask unchanged.
        assertEquals(listOf("ALI-ORDER-1"), handed)
    }

    @Test
    fun onlySuccessFailureAndCancelReachTheListenerAndDismiss() {
        // Codes 0, -3 and -2 are each checked on a fresh dialog.
        for (code in listOf(0, -3, -2)) {
            results.clear()
            val dialog = showDialog()
            // An event with code 5 must neither close the dialog nor reach the listener.
            EventBus.getDefault().post(RequestPayResultEventBus(1, 5))
            assertTrue(dialog.isShowing)
            assertTrue(results.isEmpty())
            // There is no looper draining between the post and the checks, so the dialog must
            // react during the post itself.
            EventBus.getDefault().post(RequestPayResultEventBus(1, code))
            assertEquals(listOf(code to "A1"), results)
            assertFalse(dialog.isShowing)
        }
    }
}
