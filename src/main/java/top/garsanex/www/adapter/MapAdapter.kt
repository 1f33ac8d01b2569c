/*
 * Shows a list of AMap PoiItem results, one row per item inflated from layout_item_map. Each row's
 * text is the item's title, looked up through holder.adapterPosition.
 */
package top.garsanex.www.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import com.amap.api.services.core.PoiItem
import com.gardalix.base.base.BaseAdapter

import top.garsanex.www.R

class MapAdapter(data: MutableList<PoiItem>?) : BaseAdapter<PoiItem, BaseAdapter.DefaultViewHolder>(data) {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_item_map, parent, false)
        return DefaultViewHolder(view)
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        holder.setText(R.id.tvContent, data?.get(holder.adapterPosition)?.title)

    }

}
