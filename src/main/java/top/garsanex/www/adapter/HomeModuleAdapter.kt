/*
 * Renders each HomeModuleBean as a section with a slogan, a subtitle label styled by product kind,
 * a "more" link and a nested RecyclerView of the module's items, driven by HomeModuleItemAdapter.
 * Taps are not handled here. The "more" link and nested item taps are forwarded to
 * onMoreClickListener and onChildItemClickListener, which the host assigns. Both are optional, and
 * while one is null its taps are dropped.
 */
package top.garsanex.www.adapter

import android.graphics.Color
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gardalix.base.base.BaseAdapter

import top.garsanex.www.R
import top.garsanex.www.http.entity.HomeModuleBean

class HomeModuleAdapter(data: MutableList<HomeModuleBean?>?) : BaseAdapter<HomeModuleBean, HomeModuleAdapter.HomeModuleViewHolder>(data) {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): HomeModuleViewHolder {

        return HomeModuleViewHolder(LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.layout_item_home, viewGroup, false))
    }

    val selectedArray = SparseIntArray()


    override fun onBindViewHolder(holder: HomeModuleViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        holder.tv_home_moduleTitle.text = data?.get(holder.adapterPosition)?.slogan
        holder.tv_home_moduleRemake.text = data?.get(holder.adapterPosition)?.subTitle
        // Kinds "100", "200" and "300" each set their own text colour and rounded background. Any
        // other kind, or a null item, leaves the label's colour and background as the view already
        // had them.
        when (data?.get(holder.adapterPosition)?.productKind) {
            "100" -> {
                holder.tv_home_moduleRemake.setTextColor(Color.parseColor("#F0495D"))
                holder.tv_home_moduleRemake.setBackgroundResource(R.drawable.shape_tv_solid_r12_red)
            }

            "200" -> {
                holder.tv_home_moduleRemake.setTextColor(Color.parseColor("#EA8929"))
                holder.tv_home_moduleRemake.setBackgroundResource(R.drawable.shape_tv_solid_r12_yellow)
            }

            "300" -> {
                holder.tv_home_moduleRemake.setTextColor(Color.parseColor("#AD68E9"))
                holder.tv_home_moduleRemake.setBackgroundResource(R.drawable.shape_tv_solid_r12_purple)
            }
        }

        // holder.adapterPosition is read inside the lambda, so the reported position and kind are
        // the ones at tap time, not at bind time.
        holder.tv_home_moduleMore.setOnClickListener { view -> onMoreClickListener?.onMoreClick(view, data?.get(holder.adapterPosition)?.productKind, holder.adapterPosition) }

        // A new child adapter is built on every bind from the module's kind and item list. Its
        // item taps are re-emitted with the parent position, so the listener receives both the
        // module index and the item index.
        holder.rv_home_moduleItem.adapter = HomeModuleItemAdapter(data?.get(holder.adapterPosition)?.productKind, data?.get(holder.adapterPosition)?.items).apply {
            mOnItemClickListener = object : OnItemClickListener {
                override fun onItemClick(v: View?, childPosition: Int) {
                    onChildItemClickListener?.onChildItem(v, holder.adapterPosition, childPosition)
                }
            }
        }
        holder.rv_home_moduleItem.layoutManager = LinearLayoutManager(holder.rv_home_moduleItem.context)
    }

    var onChildItemClickListener: OnChildItemClickListener? = null

    interface OnChildItemClickListener {
        fun onChildItem(v: View?, position: Int, childPosition: Int)
    }

    var onMoreClickListener: OnMoreClickListener? = null

    interface OnMoreClickListener {
        fun onMoreClick(v: View, module: String?, position: Int)
    }


    class HomeModuleViewHolder(view: View) : DefaultViewHolder(view) {
        var tv_home_moduleTitle: TextView = view.findViewById(R.id.tv_home_moduleTitle)
        var tv_home_moduleRemake: TextView = view.findViewById(R.id.tv_home_moduleRemake)
        var tv_home_moduleMore: TextView = view.findViewById(R.id.tv_home_moduleMore)
        var rv_home_moduleItem: RecyclerView = view.findViewById(R.id.rv_home_moduleItem)
    }

}
