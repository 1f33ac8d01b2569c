/*
 * Binds OilingStationBean search results into rows showing a fixed station icon, the station name,
 * the address taken from the nested location object and a distance in kilometres. Every field is
 * read through holder.adapterPosition on each bind. The more-click callback interface and its
 * listener field are declared for callers to set.
 */
package top.garsanex.www.adapter

import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.gardalix.base.base.BaseAdapter

import java.math.BigDecimal
import java.math.RoundingMode

import top.garsanex.www.R
import top.garsanex.www.http.entity.OilingStationBean
import top.garsanex.www.utils.GlideImageLoader

class SearchOilingAdapter(data: List<OilingStationBean?>?) :
    BaseAdapter<OilingStationBean?, SearchOilingAdapter.SearchOilingViewHolder>(data) {
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): SearchOilingViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_item_oiling_search, viewGroup, false)
        return SearchOilingViewHolder(view)

    }

    override fun onBindViewHolder(holder: SearchOilingViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Every row gets the same R.mipmap.oiling placeholder; no per-station image URL is passed.
        GlideImageLoader().loadImage(holder.iv_search_oiling_icon.context,
            holder.iv_search_oiling_icon,
            R.mipmap.oiling,
            ""
        )
        holder.tv_search_oiling_name.text = data?.get(holder.adapterPosition)?.name
        // The address is the location field of the station's location object; a null at either
        // level clears the text.
        holder.tv_search_oiling_address.text = data?.get(holder.adapterPosition)?.location?.location
        // Distance is rounded half-up to one decimal before the unit is appended. For example,
        // 3.14159 becomes "3.1km" and 0.96 becomes "1.0km". A station without a distance shows
        // none.
        holder.tv_search_oiling_distance.text = data?.get(holder.adapterPosition)?.distance?.let {
            BigDecimal(it).setScale(1, RoundingMode.HALF_UP).toString() + "km"
        }
    }

    var onMoreClickListener: OnMoreClickListener? = null

    val selectedArray = SparseIntArray()

    /**
     * Callback shape for a per-row more action, carrying the tapped view, a module string and the
     * row position.
     */
    interface OnMoreClickListener {
        fun onMoreClick(v: View, module: String, position: Int)
    }

    /**
     * Holds the four row views, found once when the holder is created.
     */
    class SearchOilingViewHolder(view: View) : DefaultViewHolder(view) {
        var iv_search_oiling_icon: ImageView = view.findViewById(R.id.iv_search_oiling_icon)
        var tv_search_oiling_name: TextView = view.findViewById(R.id.tv_search_oiling_name)
        var tv_search_oiling_address: TextView = view.findViewById(R.id.tv_search_oiling_address)
        var tv_search_oiling_distance: TextView = view.findViewById(R.id.tv_search_oiling_distance)
    }
}
