/*
 * Shows home-screen service items in a list, and one fixed product kind picks the layout for the
 * whole adapter. getItemViewType turns that kind into the view type. onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills each row's image, name, prices, address and
 * distance from the item at that position. Tapping a row's navigation text opens a bottom list of
 * three map apps, and picking one hands the item's coordinates and location text to MapUtil. The
 * data list is read again by position at each bind and each tap rather than kept in the holder.
 */
package top.garsanex.www.adapter

import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener
import com.gardalix.base.base.BaseAdapter

import java.math.BigDecimal
import java.math.RoundingMode

import top.garsanex.www.R
import top.garsanex.www.http.entity.HomeItem
import top.garsanex.www.utils.GlideImageLoader

import top.garsanex.www.utils.MapUtil

/**
 * Every row in one adapter shares the same productKind, so a list never mixes layouts; items of
 * another kind need another adapter.
 */
class HomeModuleItemAdapter(
    val productKind: String?,
    data: List<HomeItem>?
) : BaseAdapter<HomeItem, BaseAdapter.DefaultViewHolder>(data) {
    val selectedArray = SparseIntArray()


    /**
     * Kinds 100, 200 and 300 each inflate their own layout but share HomeModuleItemViewHolder, so
     * each of those layouts must define every view id the holder looks up when it is built. Any
     * other type gets item_default and a plain DefaultViewHolder.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): DefaultViewHolder {
        return when (viewType) {
            100 -> {
                val v = LayoutInflater.from(viewGroup.context).inflate(
                    R.layout.layout_item_home_oiling,
                    viewGroup, false
                )
                HomeModuleItemViewHolder(v)
            }
            200 -> {
                val v = LayoutInflater.from(viewGroup.context).inflate(
                    R.layout.layout_item_home_maintain,
                    viewGroup, false
                )
                HomeModuleItemViewHolder(v)
            }
            300 -> {
                val v = LayoutInflater.from(viewGroup.context).inflate(
                    R.layout.layout_item_home_rescue,
                    viewGroup, false
                )
                HomeModuleItemViewHolder(v)
            }
            else -> {
                val v =
                    LayoutInflater.from(viewGroup.context).inflate(R.layout.item_default, viewGroup, false)
                DefaultViewHolder(v)
            }
        }

    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Only HomeModuleItemViewHolder rows are filled here; DefaultViewHolder rows get nothing
        // beyond the base binding above.
        when (holder) {
            is HomeModuleItemViewHolder -> {
                // The string productKind is matched here rather than the view type, so the two
                // must agree: "200" gives type 200, the maintain layout and the upkeep drawable.
                when (productKind) {
                    "100" -> {
                        GlideImageLoader().loadImage(
                            holder.iv_home_item_oiling.context,
                            holder.iv_home_item_oiling,
                            R.mipmap.oiling,
                            data?.get(holder.adapterPosition)?.icon
                        )
                    }
                    "200" -> {
                        GlideImageLoader().loadImage(
                            holder.iv_home_item_oiling.context,
                            holder.iv_home_item_oiling,
                            R.mipmap.upkeep,
                            data?.get(holder.adapterPosition)?.icon
                        )
                    }
                    "300" -> {
                        GlideImageLoader().loadImage(
                            holder.iv_home_item_oiling.context,
                            holder.iv_home_item_oiling,
                            R.mipmap.rescue,
                            data?.get(holder.adapterPosition)?.icon
                        )
                        // For rescue items the generic rescue drawable is loaded first, then
                        // loaded again with a drawable for the rescue type. A rescueType other
                        // than TRAILE, TIRE or BATTERY, or a null one, gets only the first call.
                        when (data?.get(holder.adapterPosition)?.rescueType) {
                            "TRAILE" -> {
                                GlideImageLoader().loadImage(
                                    holder.iv_home_item_oiling.context,
                                    holder.iv_home_item_oiling,
                                    R.mipmap.icon_tuoche,
                                    data?.get(holder.adapterPosition)?.icon
                                )
                            }
                            "TIRE" -> {
                                GlideImageLoader().loadImage(
                                    holder.iv_home_item_oiling.context,
                                    holder.iv_home_item_oiling,
                                    R.mipmap.icon_huantai,
                                    data?.get(holder.adapterPosition)?.icon
                                )
                            }
                            "BATTERY" -> {
                                GlideImageLoader().loadImage(
                                    holder.iv_home_item_oiling.context,
                                    holder.iv_home_item_oiling,
                                    R.mipmap.icon_dadian,
                                    data?.get(holder.adapterPosition)?.icon
                                )
                            }
                        }
                    }
                }
                // marketPrice fills the price view and price fills the old-price view, so swapping
                // these changes which value the layout presents as the current one.
                holder.apply {
                    tv_home_item_oilingName.text = data?.get(adapterPosition)?.name
                    tv_home_item_oilingPrice.text = data?.get(adapterPosition)?.marketPrice
                    tv_home_item_oilingOldPrice.text = data?.get(adapterPosition)?.price
                    tv_home_item_oilingAddress.text =
                        data?.get(adapterPosition)?.location?.location
                    // Rounded half-up to one decimal, so a distance of 1.25 shows as "1.3km". An
                    // item without a distance shows none.
                    tv_home_item_oilingDistance.text = data?.get(adapterPosition)?.distance?.let {
                        BigDecimal(it).setScale(1, RoundingMode.HALF_UP).toString() + "km" }
                    tv_home_item_oilingNavigation.setOnClickListener { v ->
                        // The row is read when navigation is tapped, so a map picked after the
                        // list has changed still leads to that place.
                        val location = data?.get(holder.adapterPosition)?.location
                        XPopup.Builder(v.context).asBottomList("",
                            arrayOf("百度地图", "高德地图", "腾讯地图"),
                            object : OnSelectListener {
                                override fun onSelect(position: Int, text: String) {
                                    val latitude = location?.latitude
                                    val longitude = location?.longitude
                                    val endLocation = location?.location
                                    // Both coordinates are needed; if either is missing, choosing
                                    // a map does nothing.
                                    if (latitude == null || longitude == null) {
                                        return
                                    }
                                    // Position is the index of the chosen entry in the array
                                    // above, so entries 0, 1 and 2 go to openBaiDuNavi,
                                    // openGaoDeNavi and openTencentMap in that order. Reordering
                                    // the array without reordering these branches sends the user
                                    // to a different app. Each call passes fixed 0.00, 0.00 and
                                    // null before the item's latitude, longitude and location
                                    // text.
                                    when (position) {
                                        0 -> {
                                            MapUtil.openBaiDuNavi(
                                                v.context,
                                                0.00,
                                                0.00,
                                                null,
                                                latitude,
                                                longitude,
                                                endLocation
                                            )
                                        }
                                        1 -> {
                                            MapUtil.openGaoDeNavi(
                                                v.context,
                                                0.00,
                                                0.00,
                                                null,
                                                latitude,
                                                longitude,
                                                endLocation
                                            )
                                        }
                                        2 -> {
                                            MapUtil.openTencentMap(
                                                v.context,
                                                0.00,
                                                0.00,
                                                null,
                                                latitude,
                                                longitude,
                                                endLocation
                                            )
                                        }
                                    }
                                }
                            }).show()
                    }
                }
            }
        }
    }

    /**
     * productKind must be a numeric string: a null value fails the !!, and a non-numeric value
     * makes toInt throw, as soon as the list asks for a type. The position is ignored, so kind
     * "300" makes every row type 300.
     */
    override fun getItemViewType(position: Int): Int {
        return productKind?.toInt()!!
    }


    /**
     * Looks up its views once when created. The same fields serve all three layouts, and their
     * names come from the oiling layout.
     */
    class HomeModuleItemViewHolder(view: View) : DefaultViewHolder(view) {
        var iv_home_item_oiling: ImageView = view.findViewById(R.id.iv_home_item_oiling)
        var tv_home_item_oilingName: TextView = view.findViewById(R.id.tv_home_item_oilingName)
        var tv_home_item_oilingAdd: TextView = view.findViewById(R.id.tv_home_item_oilingAdd)
        var tv_home_item_oilingPrice: TextView = view.findViewById(R.id.tv_home_item_oilingPrice)
        var tv_home_item_oilingOldPrice: TextView =
            view.findViewById(R.id.tv_home_item_oilingOldPrice)
        var tv_home_item_oilingAddress: TextView =
            view.findViewById(R.id.tv_home_item_oilingAddress)
        var tv_home_item_oilingDistance: TextView =
            view.findViewById(R.id.tv_home_item_oilingDistance)
        var tv_home_item_oilingNavigation: TextView =
            view.findViewById(R.id.tv_home_item_oilingNavigation)
    }

    var onMoreClickListener: OnMoreClickListener? = null

    /**
     * Declares a callback that takes the clicked view, a module string and a position. The
     * nullable field above holds whichever implementation a caller sets.
     */
    interface OnMoreClickListener {
        fun onMoreClick(v: View, module: String, position: Int)
    }
}
