package top.garsanex.www

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The app's start on Robolectric, its host here (README: "Start the app"): what a phone does when the
 * launcher icon is tapped. The backend replacement runs on loopback, MotorApplication boots, the
 * manifest's launcher activity starts; each screen reached is printed (the texts of its visible views)
 * and, where Robolectric's native graphics loads (-Drobolectric.graphicsMode=NATIVE on Linux x86_64),
 * written as target/start-N.png. A first-run consent dialog is accepted, as a user would.
 */
class AppStart : AppTestBase() {

    @Test
    fun start() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        var activity: Activity = Robolectric.buildActivity(launcher, launch).setup().get()
        waitFor { true }
        show(1, activity)
        val consent = ShadowDialog.getLatestDialog() as? top.garsanex.www.widget.AgreementAndPolicyDialog
        if (consent != null && consent.isShowing) {
            consent.commonAgreementpolicyComfirm.performClick()
            val next = org.robolectric.Shadows.shadowOf(activity).nextStartedActivity ?: Intent()
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
            waitFor { true }
            show(2, activity)
        }
    }

    private fun show(n: Int, activity: Activity) {
        println("== screen $n: ${activity.javaClass.simpleName}")
        texts(activity).forEach { println("  $it") }
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("  -- dialog --")
            texts(dialog.window!!.decorView).forEach { println("  $it") }
        }
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            view.draw(canvas)
            dialog?.takeIf { it.isShowing }?.window?.decorView?.let { // the dialog's window, centred over the screen
                canvas.translate((view.width - it.width) / 2f, (view.height - it.height) / 2f)
                it.draw(canvas)
            }
            File("target/start-$n.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  (written target/start-$n.png)")
        }
    }
}
