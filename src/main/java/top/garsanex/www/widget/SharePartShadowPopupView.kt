/*
 * A centered share popup that shows an invite line built from the logged-in user's phone and the
 * activity name, a fixed head image, and a QR code for the activity URL. Pressing save asks for
 * storage permission, then draws the fl_share frame onto a white bitmap. It writes that bitmap as
 * a JPEG under DCIM, registers it with MediaStore and sends a media scan broadcast. On success it
 * swaps the save button for the success text and closes the popup.
 */
package top.garsanex.www.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.gardalix.androidpermission.AndroidPermission
import com.gardalix.androidpermission.callback.Callback
import com.gardalix.base.utils.ToastUtils
import com.gardalix.base.widget.CircleImageView
import com.gardalix.imagepicker.utils.ToastUtil
import com.gardalix.zxing.WriterException
import com.gardalix.zxing.client.encode.QRCodeEncoder
import top.garsanex.www.R
import top.garsanex.www.http.entity.ActivityBean
import top.garsanex.www.utils.GlideImageLoader
import top.garsanex.www.utils.UserUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class SharePartShadowPopupView(activity: Activity, activityBean: ActivityBean?) : CenterPopupView(activity) {

    /**
     * Stays null when encoding fails.
     */
    private var qrCodeEncoder: QRCodeEncoder? = null
    var activity: Activity = activity;
    var activityBean: ActivityBean? = activityBean

    override fun getImplLayoutId(): Int {
        return R.layout.layout_dialog_share_qr
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_share_info).text = "您的好友" + UserUtil.getUser(context).phone + "\n邀请您参与" + activityBean?.name
        GlideImageLoader().loadImage(context, findViewById<CircleImageView>(R.id.civ_head), R.mipmap.share_head, "")
        // No QR code is drawn when the activity or its url is null.
        activityBean?.url?.let {
            encodeQrCode(it)
        }

        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            val permission = AndroidPermission.Buidler()
                .with(activity)
                .permission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                .callback(object : Callback {
                    // Both success and nonExecution take the same save path; only failure shows a
                    // message instead.
                    override fun success(permissionActivity: Activity?) {
                        saveCroppedImage(getBitmap(findViewById<View>(R.id.fl_share) as FrameLayout))
                    }

                    override fun failure(permissionActivity: Activity?) {
                        ToastUtil.toastShort(context, "请开启文件读写权限")
                    }

                    override fun nonExecution(permissionActivity: Activity?) {
                        saveCroppedImage(getBitmap(findViewById<View>(R.id.fl_share) as FrameLayout))
                    }

                })
                .build()
            permission.execute()
        }
    }


    private fun encodeQrCode(content: String) {
        val manager = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = manager.defaultDisplay
        val point = Point()
        display.getSize(point)
        val x = point.x
        val y = point.y
        var imgWH = if (x < y) x else y
        // The QR side is 7/8 of the shorter screen side: a 1080×1920 screen gives 1080, then 7 *
        // 1080 / 8 = 945 pixels.
        imgWH = 7 * imgWH / 8

        val intent = Intent()
        // The text to encode is handed to QRCodeEncoder through this intent under the ENCODE_DATA
        // key.
        intent.putExtra("ENCODE_DATA", content)
        try {
            qrCodeEncoder = QRCodeEncoder(context, intent, imgWH)
            val bitmap = qrCodeEncoder!!.encodeAsBitmap()
            findViewById<ImageView>(R.id.iv_qr).setImageBitmap(bitmap)
        } catch (e: WriterException) {
            ToastUtils.showShort(context, R.string.msg_encode_contents_failed)
            qrCodeEncoder = null
        }
    }

    /**
     * 截取view的画面，白色背景
     *
     */
    fun getBitmap(view: View): Bitmap? {
        // Measured size is used, so the view must have been laid out; a zero width or height
        // returns null and the save then reports failure.
        val saveHeight = view.measuredHeight
        val saveWidth = view.measuredWidth
        if (saveWidth <= 0 || saveHeight <= 0) {
            return null
        }
        val bitmap = Bitmap.createBitmap(
            saveWidth, saveHeight,
            Bitmap.Config.ARGB_8888
        )
        if (bitmap == null) {
            return null
        }
        val mCacheCanvas = Canvas(bitmap)
        // Filling white first gives transparent areas a white background, since JPEG has no alpha
        // channel.
        mCacheCanvas.drawColor(Color.WHITE)
        view.draw(mCacheCanvas)
        return bitmap
    }


    /**
     * 保存图片
     */
    fun saveCroppedImage(bmp: Bitmap?) {
        // 首先保存图片
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            // Runs only when external storage is mounted; otherwise the method returns with no
            // message. The brand check is an exact, case-sensitive match, and other brands save to
            // the DCIM root.
            var folder = ""
            if (Build.BRAND == "xiaomi") {
                folder = Environment.getExternalStorageDirectory().path + "/DCIM/Camera/"
            } else if (Build.BRAND == "Huawei") {
                folder = Environment.getExternalStorageDirectory().path + "/DCIM/Camera/"
            } else {
                folder = Environment.getExternalStorageDirectory().path + "/DCIM/"
            }
            // Files are named by the current time in milliseconds, e.g. DCIM/1700000000000.jpg.
            val myFileName = "$folder${System.currentTimeMillis()}.jpg"
            val file = File(myFileName)
            if (file.exists()) {
                file.delete()
            }
            var fos: FileOutputStream? = null
            var saved = false
            try {
                fos = FileOutputStream(file)

                //压缩bitmap到输出流中
                if (bmp?.compress(Bitmap.CompressFormat.JPEG, 90, fos) == true) {
                    fos.flush()
                    fos.close()
                    saved = true
                    if (getContext() != null) {
                        MediaStore.Images.Media.insertImage(
                            getContext().getContentResolver(),
                            file.absolutePath, myFileName, null
                        )
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    // Closing again here also covers the path where compress failed or threw;
                    // closing an already closed FileOutputStream has no effect.
                    fos?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // Nothing was written: the half-made file goes, and the save button stays for
            // another try.
            if (!saved) {
                file.delete()
                ToastUtil.toastShort(context, "保存失败")
                return
            }

            // 最后通知图库更新
            if (getContext() != null) {
                getContext().sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://$myFileName")
                    )
                )
            }
            if (getContext() != null) {
                ToastUtil.toastShort(getContext(), "保存成功")
            }
            // Hiding the save button stops a second save of the same picture.
            findViewById<TextView>(R.id.tv_save_success).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_save).visibility = View.GONE
            // The popup closes once the image is saved.
            dismiss()
        }
    }


}
