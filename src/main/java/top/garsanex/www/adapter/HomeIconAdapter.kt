/*
 * Binds HomeIconBean items to cells that each show a remote icon, loaded through GlideImageLoader,
 * and the item's name.
 */
package top.garsanex.www.adapter

import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.gardalix.base.base.BaseAdapter

import top.garsanex.www.R
import top.garsanex.www.http.entity.HomeIconBean
import top.garsanex.www.utils.GlideImageLoader

class HomeIconAdapter(data: MutableList<HomeIconBean?>?) : BaseAdapter<HomeIconBean, HomeIconAdapter.HomeIconViewHolder>(data) {

    val selectedArray = SparseIntArray()


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): HomeIconViewHolder {

        return HomeIconViewHolder(LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.layout_item_home_icon, viewGroup, false))
    }

    override fun onBindViewHolder(holder: HomeIconViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Reads the item at the holder's current adapter position and passes R.mipmap.icon_1 to
        // the loader alongside the icon URL. A null list or a null icon reaches the loader as
        // null.
        GlideImageLoader().loadImage(holder.icon.context,
                holder.icon,
                R.mipmap.icon_1,
                data?.get(holder.adapterPosition)?.icon)
        holder.iconName.text = data?.get(holder.adapterPosition)?.name
    }


    class HomeIconViewHolder(view: View) : DefaultViewHolder(view) {
        var icon: ImageView = view.findViewById(R.id.iv_home_icon)
        var iconName: TextView = view.findViewById(R.id.tv_home_iconName)
    }

}
