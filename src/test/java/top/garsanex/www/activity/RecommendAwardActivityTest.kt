/*
 * Drives the invite-reward screen against the test backend. The first test checks the first three
 * invitations, the share sheet and its failing share, the poster text and the link its QR code
 * carries, saving the poster as a JPEG under DCIM, and the link to the full invitation list. A
 * second test lets the first load arrive while the screen sits stopped, then checks the list is
 * built after it resumes. A third test flags the backend to leave out the activity URL and expects
 * the share button to report that there is no activity. FileImageDecoderShadow lets the poster
 * save decode image files under Robolectric.
 */
package top.garsanex.www.activity

import android.Manifest
import android.graphics.ImageDecoder
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowImageDecoder
import top.garsanex.www.AppTestBase
import top.garsanex.www.R
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.InputStream

/**
 * Robolectric 4.18.1 (legacy graphics) lacks SDK 35's ImageDecoder file entry, which
 * MediaStore.Images.Media.insertImage(path) uses: this one reads the file through its stream entry.
 */
@Implements(ImageDecoder::class, isInAndroidSdk = false)
class FileImageDecoderShadow : ShadowImageDecoder() {
    companion object {
        /**
         * Finds ShadowImageDecoder's stream-based nCreate by reflection and makes it accessible.
         * It is invoked with a null receiver, a FileInputStream over the descriptor and a
         * 16384-byte buffer. The length argument goes unused, so the stream is read as far as the
         * decoder reads it.
         */
        @JvmStatic
        @Implementation
        fun nCreate(fd: FileDescriptor, length: Long, preferAnimation: Boolean, src: ImageDecoder.Source): ImageDecoder? =
            ShadowImageDecoder::class.java.getDeclaredMethod("nCreate", InputStream::class.java, ByteArray::class.java, Boolean::class.javaPrimitiveType, ImageDecoder.Source::class.java)
                .apply { isAccessible = true }.invoke(null, FileInputStream(fd), ByteArray(16384), preferAnimation, src) as ImageDecoder?
    }
}

class RecommendAwardActivityTest : AppTestBase() {

    /**
     * Builds and fully starts the screen, then waits until the activity note shows its expected
     * text, so callers get a screen whose first load has rendered.
     */
    private fun open(): RecommendAwardActivity {
        val award = Robolectric.buildActivity(RecommendAwardActivity::class.java).setup().get()
        waitFor("note") { award.findViewById<TextView>(R.id.tv_activity_info).text == "好友注册并绑定车辆后，您可领取一次免费加油权益" }
        return award
    }

    @Test
    @Config(shadows = [FileImageDecoderShadow::class])
    fun sharesTheActivityAndSavesItsQrPoster() {
        login("13800003201")
        val award = open()
        val invites = award.findViewById<ViewGroup>(R.id.fl_recommend).findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter must hold exactly 3 rows for this account before any row is read.
        waitFor("first 3 invitations") { invites.adapter!!.itemCount == 3 }
        // Any text containing a colon is dropped, so only the masked phone and the status of row 0
        // are compared.
        assertEquals(listOf("138****1111", "待完成"), texts(invites.getChildAt(0)).filterNot { it.contains(":") })

        award.findViewById<View>(R.id.ll_share).performClick()
        // latestPopupWindow is the sheet this click just opened; its labels list four share
        // targets followed by cancel.
        val share = shadowOf(app).latestPopupWindow
        assertEquals(listOf("微信", "朋友圈", "QQ", "钉钉", "取消"), texts(share.contentView))
        ((share.contentView as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0).performClick() // 微信
        // Sharing to the first target (row 0, cell 0 of the sheet) must end in the failure toast
        // in this environment.
        waitForToast("分享失败")

        // The image tab fills the poster with the logged-in phone and a QR code, both checked
        // straight after the click.
        award.findViewById<View>(R.id.tv_image).performClick()
        assertEquals("您的好友13800003201\n邀请您参与邀请好友 得免费加油", award.findViewById<TextView>(R.id.tv_share_info).text.toString())
        val qr = (award.findViewById<ImageView>(R.id.iv_qr).drawable as BitmapDrawable).bitmap
        // The QR bitmap is read back through qrText and must equal the backend URL plus
        // page/invite.
        assertEquals(backend.url() + "page/invite", qrText(qr))

        // Permissions and mounted storage are set up first, so the first save attempt gets as far
        // as writing the file.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Saving waits until fl_share has a measured width, so the poster has a non-zero size to
        // draw.
        waitFor("poster laid out") { award.findViewById<View>(R.id.fl_share).measuredWidth > 0 }
        award.findViewById<View>(R.id.tv_save).performClick() // no DCIM folder yet: the write fails
        waitForToast("保存失败")
        assertEquals(View.VISIBLE, award.findViewById<View>(R.id.tv_save).visibility) // to try again
        // Creating DCIM under the shadow external storage root lets the second attempt write its
        // file.
        val dcim = File(Environment.getExternalStorageDirectory(), "DCIM").apply { mkdirs() }
        award.findViewById<View>(R.id.tv_save).performClick()
        waitForToast("保存成功")
        // single() asserts that exactly one file was written; its name must be digits followed by
        // .jpg.
        val saved = dcim.listFiles()!!.single()
        assertTrue(saved.name, saved.name.matches(Regex("\\d+\\.jpg")))
        // 0xFF 0xD8 is the start-of-image marker that opens every JPEG file.
        assertEquals(listOf(0xFF, 0xD8), saved.readBytes().take(2).map { it.toInt() and 0xFF }) // a JPEG

        award.findViewById<View>(R.id.tv_recommend_more).performClick()
        // The more link must start the full invitation list screen.
        assertEquals(MyInviteActivity::class.java.name, shadowOf(award).nextStartedActivity.component!!.className)
    }

    @Test
    fun activityAnsweringWhileTheScreenIsInTheBackgroundShowsOnReturn() {
        login("13800003203")
        // the backend answers only once the screen is stopped: its handlers wait on its lock
        val controller = synchronized(backend) { Robolectric.buildActivity(RecommendAwardActivity::class.java).setup().pause().stop() }
        val award = controller.get()
        waitFor("note") { award.findViewById<TextView>(R.id.tv_activity_info).text == "好友注册并绑定车辆后，您可领取一次免费加油权益" }
        // The answers arrived while the screen was stopped; after start and resume the invitation
        // RecyclerView must exist inside fl_recommend.
        controller.start().resume()
        waitFor("invitations") { award.findViewById<ViewGroup>(R.id.fl_recommend).findViewById<RecyclerView>(R.id.recyclerView) != null }
    }

    @Test
    fun shareWithoutAUrlSaysThereIsNoActivity() {
        login("13800003202")
        // The flag is reset in finally so the backend is restored even when an assertion fails.
        backend.activityUrlMissing = true
        try {
            val award = open()
            award.findViewById<View>(R.id.ll_share).performClick()
            assertEquals("暂无活动", toast())
        } finally {
            backend.activityUrlMissing = false
        }
    }
}
