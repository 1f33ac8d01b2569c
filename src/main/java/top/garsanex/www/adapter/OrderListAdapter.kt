/*
 * Binds OrderBean rows into order list items showing a type icon, type name, title, formatted
 * creation time, status name and price. The icon is chosen from orderType before the image load,
 * so each row has a placeholder that matches its type. Every field is read through
 * holder.adapterPosition rather than the position argument.
 */
package top.garsanex.www.adapter

import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.gardalix.base.base.BaseAdapter
import com.gardalix.base.utils.DateUtils

import top.garsanex.www.R
import top.garsanex.www.http.entity.OrderBean
import top.garsanex.www.utils.GlideImageLoader

class OrderListAdapter(data: List<OrderBean?>?) :
    BaseAdapter<OrderBean?, OrderListAdapter.OrderListViewHolder>(data) {
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): OrderListViewHolder {
        val inflate = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_item_order_list, viewGroup, false)
        return OrderListViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: OrderListViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // A null row or a null orderType falls into the else branch below and gets icon_moren;
        // several types share an icon, such as all five rescue entries.
        val orderType = data?.get(holder.adapterPosition)?.orderType
        // Placeholder icon chosen by order type
        val placeHolderId = when (orderType) {
            "REFUEL" -> R.mipmap.icon_jiayou_
            "WASH_THE_CAR" -> R.mipmap.icon_xiche_
            "RESCUE","RESCUE_BATTERY","RESCUE_TIRE","救援","RESCUE_TRAILE" -> R.mipmap.icon_jiuyuan_
            "VIP_CARD" -> R.mipmap.icon_vip_
            "MAINTAIN" -> R.mipmap.icon_baoyang_
            "保养" -> R.mipmap.icon_baoyang_
            "代驾" -> R.mipmap.icon_daijia_
            "洗车" -> R.mipmap.icon_xiche_
            "会员卡" -> R.mipmap.icon_vip_
            "加油" -> R.mipmap.icon_jiayou_
            else -> R.mipmap.icon_moren
        }
        // The type-matched placeholder id is passed alongside icoUrl, so each row's image load
        // carries its own fallback.
        GlideImageLoader().loadImage(holder.itemView.context, holder.orderIcon, placeHolderId, data?.get(holder.adapterPosition)?.icoUrl)
        holder.orderTag.text = data?.get(holder.adapterPosition)?.orderTypeName
        holder.orderTitle.text = data?.get(holder.adapterPosition)?.title
        // createTime is converted to a Long and formatted with the FORMAT_YMDHM pattern; when it
        // is null the let is skipped and the time text is cleared.
        holder.orderTime.text = data?.get(holder.adapterPosition)?.createTime?.toLong()?.let { DateUtils.getTime(it, DateUtils.FORMAT_YMDHM) }
        holder.orderStatus.text = data?.get(holder.adapterPosition)?.orderStatusName
        // The amount is appended after the yuan sign as it stands, with no rounding or scale
        // applied here.
        holder.orderPrice.text = "￥${data?.get(holder.adapterPosition)?.amount}"
    }

    val selectedArray = SparseIntArray()

    /**
     * Looks up the six item views once per holder, so rebinding only sets their content.
     */
    class OrderListViewHolder(view: View) : DefaultViewHolder(view) {
        var orderIcon: ImageView = view.findViewById(R.id.iv_order_icon)
        var orderTag:TextView = view.findViewById(R.id.tv_order_tag)
        var orderTitle:TextView = view.findViewById(R.id.tv_order_title)
        var orderTime:TextView = view.findViewById(R.id.tv_order_time)
        var orderStatus:TextView = view.findViewById(R.id.tv_order_status)
        var orderPrice:TextView = view.findViewById(R.id.tv_order_price)
    }
}
