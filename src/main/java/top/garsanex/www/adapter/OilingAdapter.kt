/*
 * Binds a list of OilingStationBean into rows of R.layout.layout_item_oiling. Each bind fills in
 * the name, the market price with a "￥" prefix, the price, the address and the rounded distance.
 * Each row's navigation text opens a bottom list of three map apps, and the chosen one gets the
 * station's coordinates through a MapUtil method. Rows read their station through
 * holder.adapterPosition, so the holder's current place in the list decides what is shown. The
 * base adapter's bind runs first.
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
import top.garsanex.www.http.entity.OilingStationBean
import top.garsanex.www.utils.GlideImageLoader

import top.garsanex.www.utils.MapUtil

class OilingAdapter(data: List<OilingStationBean>?) :
    BaseAdapter<OilingStationBean, OilingAdapter.OilingViewHolder>(data) {


    var onMoreClickListener: OnMoreClickListener? = null
    val selectedArray = SparseIntArray()


    /**
     * Callback contract for a "more" action: the tapped view, a module string and a row position.
     */
    interface OnMoreClickListener {
        fun onMoreClick(v: View, module: String, position: Int)
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself. Each holder
     * caches its child views once at creation.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): OilingViewHolder {
        val view =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_item_oiling, viewGroup, false)
        return OilingViewHolder(view)
    }

    override fun onBindViewHolder(holder: OilingViewHolder, position: Int) {
        // Runs the base adapter's binding before this row's fields are filled.
        super.onBindViewHolder(holder, position)

        // Every row gets the same bundled mipmap image, not one taken from the station.
        GlideImageLoader().loadImage(holder.iv_home_item_oiling.context, holder.iv_home_item_oiling, R.mipmap.oiling, "")

        // The label and the address visibility are both set on every bind. A recycled holder
        // therefore always shows them, whatever state it arrives in.
        holder.tv_home_item_oilingAdd.text = "立即加油"
        holder.tv_home_item_oilingAddress.visibility = View.VISIBLE
        // Data is fetched by adapterPosition, not the position parameter. With a null list the
        // safe calls leave the text null.
        holder.tv_home_item_oilingName.text = data?.get(holder.adapterPosition)?.name
        holder.tv_home_item_oilingPrice.text = "￥" + data?.get(holder.adapterPosition)?.marketPrice
        holder.tv_home_item_oilingOldPrice.text = data?.get(holder.adapterPosition)?.price.toString()
        holder.tv_home_item_oilingAddress.text = data?.get(holder.adapterPosition)?.location?.location
        // Distance is rounded half-up to one decimal before "km" is appended, e.g. 3.25 becomes
        // "3.3km" and 12.0 becomes "12.0km". A station without a distance shows none.
        holder.tv_home_item_oilingDistance.text = data?.get(holder.adapterPosition)?.distance?.let { BigDecimal(it).setScale(1, RoundingMode.HALF_UP).toString() + "km" }
        // setOnClickListener replaces the listener on every bind, so a recycled holder never keeps
        // a previous row's handler. The station is read when navigation is tapped, so a map picked
        // after the list has changed still leads to that station.
        holder.tv_home_item_oilingNavigation.setOnClickListener {
            // A null list gives a null station. In that case every branch below skips opening a
            // map, because each one starts with a safe call.
            val station = data?.get(holder.adapterPosition)
            // The order of the three names fixes the index that onSelect receives: 0 is Baidu, 1
            // is Gaode and 2 is Tencent.
            XPopup.Builder(it.context)
                .asBottomList(
                    "",
                    arrayOf("百度地图", "高德地图", "腾讯地图"),
                    object : OnSelectListener {
                        override fun onSelect(position: Int, text: String?) {
                            // Position is the index of the tapped entry, and any index outside 0
                            // to 2 does nothing. Inside the lets the parameters are named, so `it`
                            // still refers to the tapped navigation view and gives the context.
                            when (position) {
                                0 -> {
                                    // A map opens only when both latitude and longitude are
                                    // non-null. It receives fixed 0.0, 0.0 and null before the
                                    // destination coordinates, and the station's location text
                                    // last.
                                    station?.location?.latitude?.let { latitude ->
                                        station?.location?.longitude?.let { longitude ->
                                            MapUtil.openBaiDuNavi(
                                                it.context,
                                                0.0,
                                                0.0,
                                                null,
                                                latitude,
                                                longitude,
                                                station?.location?.location
                                            )
                                        }
                                    }
                                }
                                // Same as the first branch, but it calls openGaoDeNavi.
                                1 -> {
                                    station?.location?.latitude?.let { latitude ->
                                        station?.location?.longitude?.let { longitude ->
                                            MapUtil.openGaoDeNavi(
                                                it.context,
                                                0.0,
                                                0.0,
                                                null,
                                                latitude,
                                                longitude,
                                                station?.location?.location
                                            )
                                        }
                                    }
                                }
                                // Same as the first branch, but it calls openTencentMap.
                                2 -> {
                                    station?.location?.latitude?.let { latitude ->
                                        station?.location?.longitude?.let { longitude ->
                                            MapUtil.openTencentMap(
                                                it.context,
                                                0.0,
                                                0.0,
                                                null,
                                                latitude,
                                                longitude,
                                                station?.location?.location
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    })

                                .show()
        }

    }

    /**
     * Looks up each child view once in init. Every later bind then only sets text, images and
     * listeners without searching the view tree again.
     */
    class OilingViewHolder(view: View) : BaseAdapter.DefaultViewHolder(view) {
        var iv_home_item_oiling: ImageView
        var tv_home_item_oilingName: TextView
        var tv_home_item_oilingAdd: TextView
        var tv_home_item_oilingPrice: TextView
        var tv_home_item_oilingOldPrice: TextView
        var tv_home_item_oilingAddress: TextView
        var tv_home_item_oilingDistance: TextView
        var tv_home_item_oilingNavigation: TextView

        /**
         * findViewById infers each view type from the declared property type. A layout missing one
         * of these ids fails here when the holder is created.
         */
        init {
            iv_home_item_oiling = view.findViewById(R.id.iv_home_item_oiling)
            tv_home_item_oilingName = view.findViewById(R.id.tv_home_item_oilingName)
            tv_home_item_oilingAdd = view.findViewById(R.id.tv_home_item_oilingAdd)
            tv_home_item_oilingPrice = view.findViewById(R.id.tv_home_item_oilingPrice)
            tv_home_item_oilingOldPrice = view.findViewById(R.id.tv_home_item_oilingOldPrice)
            tv_home_item_oilingAddress = view.findViewById(R.id.tv_home_item_oilingAddress)
            tv_home_item_oilingDistance = view.findViewById(R.id.tv_home_item_oilingDistance)
            tv_home_item_oilingNavigation = view.findViewById(R.id.tv_home_item_oilingNavigation)
        }
    }





}
