/*
 * Shows a dialog with a title, an address, a QR image and an info text, all taken from the
 * constructor arguments. initView finds the four views in the layout from getSelfContentView and
 * makes the cancel button dismiss the dialog. The init block writes the values into those views
 * and skips any view that is still null.
 */
package top.garsanex.www.widget

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.flyco.roundview.RoundTextView
import com.gardalix.base.base.BaseDialog
import com.gardalix.imagepicker.imageloader.GlideImageLoader
import top.garsanex.www.R

class StoreQrDialog(context: Context, var title: String, var address: String, var qr: String, var info: String) : BaseDialog(context) {
    private var tv_title: TextView? = null
    private var tv_address: TextView? = null
    private var iv_qr: ImageView? = null
    private var tv_info: TextView? = null

    init {
        tv_title?.text = title
        tv_address?.text = address
        // The qr string is handed to the Glide loader as the image source, and iv_qr's context is
        // passed along with it.
        GlideImageLoader().loadImage(iv_qr?.context, iv_qr, qr)
        tv_info?.text = info
    }

    override fun initView(root: View?) {
        // Sets the root's background to the transparent colour resource.
        root?.setBackgroundColor(
            root.context.getColor(
                R.color.transparent
            )
        )
        tv_title = root?.findViewById<TextView>(R.id.tv_title)
        tv_address = root?.findViewById<TextView>(R.id.tv_address)
        iv_qr = root?.findViewById(R.id.iv_qr)
        tv_info = root?.findViewById(R.id.tv_info)
        root?.findViewById<RoundTextView>(R.id.rtv_cancel)?.setOnClickListener {
            dismiss()
        }
    }

    override fun getSelfContentView() = R.layout.layout_dialog_store_qr
    /**
     * Returns 0 for both the title view and the button view in place of a layout id.
     */
    override fun getSelfTitleView() = 0
    override fun getSelfButtonView() = 0
}
