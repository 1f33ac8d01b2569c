/*
 * Adapter that turns grouped brand lists into one flat list of rows, with a letter header above
 * the first row of each group. setData flattens the groups into dataList and firstWordList,
 * appending the group title once for each entry of the group. Binding compares a row's title with
 * the titles around it to decide whether the row opens or closes its group, which picks the header
 * visibility and the rounded background. getFirstWordListPosition maps a title to the adapter
 * position of its group's first row, for jumping to a letter. Every position conversion adds or
 * subtracts topCount.
 */
package top.garsanex.www.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gardalix.base.utils.AntiShakeUtils
import com.gardalix.base.widget.CircleImageView
import com.gardalix.imagepicker.imageloader.GlideImageLoader
import top.garsanex.www.R
import top.garsanex.www.http.entity.Brand
import top.garsanex.www.http.entity.BrandListBean

/**
 *
 * Describe : 车辆品牌适配器类
 */

class BrandAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Brands in display order; index i here is the row at adapter position i + topCount.
     */
    private val dataList = mutableListOf<Brand>()
    /**
     * Group title stored per group entry, e.g. groups A:[Audi, Acura] and B:[BMW] give ["A", "A",
     * "B"].
     */
    private val firstWordList = mutableListOf<String>()

    private var listener: OnItemClickListener? = null
    /**
     * Count of rows before the brands; nothing in this class changes it from 0, so data and
     * adapter positions are equal.
     */
    private var topCount = 0

    /**
     * 设置数据
     */
    fun setData(data: List<BrandListBean?>?) {
        // Both lists are cleared together so that old rows never mix with the new data.
        dataList.clear()
        firstWordList.clear()
        data?.forEach { bean ->
            bean?.data?.also { data ->
                data.forEach {
                    it?.also { brand -> dataList.add(brand) }
                    // The title is added even when the entry itself is null and was skipped above.
                    bean?.title?.also { title -> firstWordList.add(title) }
                }
            }
        }
    }

    /**
     * 根据首字母获取items的position
     */
    fun getFirstWordListPosition(word: String): Int {
        // Returns -1 for an unknown title; indexOf finds the group's first row, e.g. "B" in ["A",
        // "A", "B"] gives 2 + topCount = 2.
        return if (firstWordList.contains(word)) firstWordList.indexOf(word) + topCount else -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BrandViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_brand, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BrandViewHolder) {
            bindBrandViewHolder(holder)
        }
    }


    private fun bindBrandViewHolder(holder: BrandViewHolder) {
        // Uses the holder's adapterPosition rather than the bound position argument, then removes
        // topCount to index the two lists.
        val dataPosition = holder.adapterPosition - topCount

        // With no titles the row counts as neither first nor last, so it gets no header and a
        // plain white background.
        val isFirstWord = if (firstWordList.isEmpty()) {
            false
        } else {
            // A row opens its group when its title first occurs at its own index; with ["A", "A",
            // "B"], rows 0 and 2 are first rows.
            firstWordList.indexOf(firstWordList[dataPosition]) == dataPosition
        }
        val isLastWord = if (firstWordList.isEmpty()) {
            false
        } else {
            // A row closes its group when its title last occurs at its own index; with ["A", "A",
            // "B"], row 1 gets the bottom-rounded background and row 2, being both first and last,
            // the fully rounded one.
            firstWordList.lastIndexOf(firstWordList[dataPosition]) == dataPosition
        }

        holder.brandName.text = dataList[dataPosition].name
        GlideImageLoader().loadImage(holder.brandIcon.context, holder.brandIcon, dataList[dataPosition].iconUrl)
        // 根据当前位置及整体数据长度，设置头部字母是否显示
        setIndexViewIsShow(holder, isFirstWord)


        if (isFirstWord && isLastWord) {//整体的第一个字母且是最后一个元素，设置一个全圆角背景
            holder.brandLL.setBackgroundResource(R.drawable.shape_theme_white_bg)
        } else {
            if (isFirstWord) {//首字母，设置头部圆角背景
                holder.brandLL.setBackgroundResource(R.drawable.shape_ll_solid_white_r10_top_bg)
            } else if (isLastWord) {//尾字母，设置底部圆角背景
                holder.brandLL.setBackgroundResource(R.drawable.shape_ll_solid_white_r10_bottom_bg)
            } else {//中间的元素，还原布局的白色背景
                holder.brandLL.setBackgroundColor(Color.WHITE)
            }
        }

        // Only first rows get header text; on other rows the header is hidden above, so text left
        // over from a recycled holder is not shown.
        if (isFirstWord) {
            holder.headTextView.text = firstWordList[dataPosition]
        }
        // The position is read when the click happens, not when the row was bound, and topCount is
        // removed again to index dataList.
        holder.itemView.setOnClickListener {
            // Clicks that AntiShakeUtils reports as invalid are dropped before reaching the
            // listener.
            if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
            listener?.onClick(it, holder.adapterPosition - topCount, dataList[holder.adapterPosition - topCount])
        }
        holder.itemView.setOnLongClickListener {
            listener?.onLongClick(it, holder.adapterPosition - topCount, dataList[holder.adapterPosition - topCount])
            // Returning true marks the long press as consumed, so Android does not go on to treat
            // it as a click.
            return@setOnLongClickListener true
        }
    }


    override fun getItemCount(): Int {
        // Header rows plus one row per brand; with topCount at 0 this is just the brand count.
        return topCount + dataList.size
    }

    private fun setIndexViewIsShow(holder: BrandViewHolder, show: Boolean) {
        // GONE rather than INVISIBLE, so a hidden header takes no space in the row.
        holder.headTextView.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    /**
     * The row views are looked up once when the holder is created and reused on every bind.
     */
    class BrandViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var brandLL: LinearLayout = itemView.findViewById(R.id.brand_ll)
        var brandName: TextView = itemView.findViewById(R.id.brand_name)
        var headTextView: TextView = itemView.findViewById(R.id.brand_head_tv)
        var brandIcon: CircleImageView = itemView.findViewById(R.id.brand_icon)
    }

    /**
     * 条目点击接口
     */
    interface OnItemClickListener {
        /**
         * 点击事件
         */
        fun onClick(view: View?, position: Int, brand: Brand)

        /**
         * 长按点击事件
         */
        fun onLongClick(view: View?, position: Int, brand: Brand)
    }

}
