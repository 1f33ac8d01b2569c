/*
 * Feeds a horizontal RecyclerView with one square thumbnail per picked image, plus a trailing add
 * cell while fewer than maxSelectable images are held. The adapter stores the caller's list
 * itself, so changes the caller makes show up after a notify call. Tapping the add cell runs the
 * listener set through setOnAddItemClickListener.
 */
package top.garsanex.www.adapter

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.gardalix.imagepicker.ImagePicker
import com.gardalix.imagepicker.bean.ImageInfo
import com.gardalix.imagepicker.callback.IHandlerCallBack

/**
 * 救援申请的横向图片列表：已选图片 + 未满时的“添加”格，与调用方共用 data
 */
class PublishAdapter(private val activity: Activity, recyclerView: RecyclerView?, private val data: ArrayList<ImageInfo>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var maxSelectable = 4
    private var onAddItemClickListener: (() -> Unit)? = null

    fun setOnAddItemClickListener(l: () -> Unit) {
        onAddItemClickListener = l
    }

    fun setMaxSelectable(n: Int) {
        maxSelectable = n
    }

    private fun size() = data?.size ?: 0

    /**
     * With maxSelectable 4, three images give four items with the add cell last, four images give
     * four items and no add cell, and a null list gives just the add cell.
     */
    override fun getItemCount() = if (size() < maxSelectable) size() + 1 else size()

    /**
     * Type 1 marks the add cell, which can only sit at index size(); type 0 is an image.
     */
    override fun getItemViewType(position: Int) = if (position == size()) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Cells are 80dp square in pixels, e.g. 160 px at density 2.0.
        val side = (80 * parent.resources.displayMetrics.density).toInt()
        val view = if (viewType == 1) TextView(activity).apply {
            text = "+ 添加"
            gravity = Gravity.CENTER
            setBackgroundColor(Color.LTGRAY)
            setTextColor(Color.BLACK)
        } else ImageView(activity).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        view.layoutParams = ViewGroup.LayoutParams(side, side)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 1) {
            holder.itemView.setOnClickListener { onAddItemClickListener?.invoke() }
        } else {
            // data cannot be null here, because a null list yields only the add cell.
            Glide.with(activity).load(data!![position].path).into(holder.itemView as ImageView)
        }
    }

    companion object {
        fun initPicker(activity: Activity, callback: IHandlerCallBack, maxSize: Int, includeVideo: Boolean) {
            ImagePicker.pick(activity, maxSize, includeVideo, callback)
        }
    }
}
