/*
 * Adapter for the models of one brand, drawn as a single rounded group whose first row shows the
 * name field as a header. Rows come from BaseAdapter's data via getData(), and the first and last
 * positions pick the header visibility and the corner shape. It also keeps one selected row:
 * selected holds the adapter position of the last click and controls which row shows the
 * brand_selected check mark. A click moves the selection, rebinds the previously selected row,
 * shows the mark on the clicked row and then tells the listener.
 */
package top.garsanex.www.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.gardalix.base.base.BaseAdapter
import com.gardalix.base.utils.AntiShakeUtils
import com.gardalix.base.widget.CircleImageView
import com.gardalix.imagepicker.imageloader.GlideImageLoader
import top.garsanex.www.R
import top.garsanex.www.http.entity.BrandModelBean

class BrandModelAdapter(data: List<BrandModelBean>?) : BaseAdapter<BrandModelBean, BaseAdapter.DefaultViewHolder>(data) {

    private var listener: OnItemClickListener? = null
    /**
     * Adapter position of the selected row; null until the first click, so no row shows the check
     * mark.
     */
    private var selected: Int? = null
    /**
     * Header text for the first row; it must be set before binding for the header to show it.
     */
    var name:String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BrandModelViewHolder {
        return BrandModelViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_brand_model, parent, false))
    }


    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        if (holder is BrandModelViewHolder) {
            bindBrandModelViewHolder(holder, position)
        }
    }

    private fun bindBrandModelViewHolder(holder: BrandModelViewHolder, position: Int) {
        // For three items, row 0 gets the top-rounded background, row 2 the bottom one and row 1
        // plain white; a single item is both first and last and gets the fully rounded one.
        val isNewBrand = position == 0//是不是头部位置
        // When getData() is null the size is null, the comparison is false and no row counts as
        // last.
        val isEndBrand = position+1==getData()?.size//是不是最后的位置

        holder.brandName.text = getData()?.get(position)?.name
        GlideImageLoader().loadImage(holder.brandIcon.context, holder.brandIcon, getData()?.get(position)?.iconUrl)
        // 根据当前位置，设置头部名称是否显示
        setIndexViewIsShow(holder, isNewBrand)
        if (isNewBrand&&isEndBrand) {
            holder.brandLL.setBackgroundResource(R.drawable.shape_theme_white_bg)
        }else {
            if(isNewBrand) {
                holder.brandLL.setBackgroundResource(R.drawable.shape_ll_solid_white_r10_top_bg)
            }else if(isEndBrand){
                holder.brandLL.setBackgroundResource(R.drawable.shape_ll_solid_white_r10_bottom_bg)
            }else{
                holder.brandLL.setBackgroundColor(Color.WHITE)
            }
        }

        if (isNewBrand) {
            holder.headTextView.text = name
        }
        // Compared against adapterPosition so that a recycled holder hides the mark unless it now
        // shows the selected row.
        val adapterPosition = holder.adapterPosition
        val brandSelected = holder.getView(R.id.brand_selected) as? ImageView
        if (selected == null || adapterPosition != selected) {
            brandSelected?.visibility = View.GONE
        } else {
            brandSelected?.visibility = View.VISIBLE
        }
        holder.itemView.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
            // The old selection is kept so its row can be rebound with the mark hidden.
            val lastSelected = selected
            selected = holder.adapterPosition
            if (lastSelected != null) {
                // Clicking the row that is already selected notifies that same row, which rebinds
                // with the mark still visible.
                notifyItemChanged(lastSelected)
            }
            (holder.getView(R.id.brand_selected) as? ImageView)?.visibility = View.VISIBLE
            // The bean passed on may be null when getData() is null.
            listener?.onClick(it, holder.adapterPosition, getData()?.get(holder.adapterPosition))
        }
    }

    private fun setIndexViewIsShow(holder: BrandModelViewHolder, show: Boolean) {
        // GONE rather than INVISIBLE, so rows without a header take no space for it.
        holder.headTextView.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    /**
     * Extends DefaultViewHolder so the rows work with BaseAdapter's binding, and looks up its
     * views once.
     */
    class BrandModelViewHolder(view: View) : DefaultViewHolder(view) {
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
        fun onClick(view: View?, position: Int, brand: BrandModelBean?)
    }

}
