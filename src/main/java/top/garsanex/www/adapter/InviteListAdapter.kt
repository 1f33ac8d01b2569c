/*
 * Binds each InviteBean to a row showing the avatar, the phone number and the formatted join time.
 * The layout can be swapped through the secondary constructor. The bean's status picks which of
 * the three equity views gets true from setGone and the statusName text, and the other two get
 * false. Every lookup in the bind reads the bean through holder.adapterPosition rather than the
 * position argument.
 */
package top.garsanex.www.adapter

import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import com.gardalix.base.base.BaseAdapter
import com.gardalix.base.utils.DateUtils

import top.garsanex.www.R
import top.garsanex.www.http.entity.InviteBean
import top.garsanex.www.utils.GlideImageLoader

class InviteListAdapter(data: MutableList<InviteBean>?): BaseAdapter<InviteBean, BaseAdapter.DefaultViewHolder>(data) {


    /**
     * Layout used for every row. The secondary constructor assigns it right after the primary one
     * runs, so it is set before any view holder is created.
     */
    var res: Int = R.layout.layout_item_invite

    constructor(res: Int, data: MutableList<InviteBean>?):this(data){
        this.res = res
    }

    val selectedArray = SparseIntArray()


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): DefaultViewHolder {

        val view = LayoutInflater.from(viewGroup.context).inflate(res, viewGroup, false)

        return DefaultViewHolder(view)
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The third argument, icon_moren, goes to GlideImageLoader along with profilePhoto, which
        // may be null when there is no bean or no photo.
        GlideImageLoader().loadImage(
            holder.itemView.context,
            holder.getView(R.id.civ_invite) as ImageView,
            R.mipmap.icon_moren,
            data?.get(holder.adapterPosition)?.profilePhoto

        )

        holder.setText(R.id.tv_invite_name, data?.get(holder.adapterPosition)?.phone)

        // The time is set only when a bean exists at that position. A missing bean leaves the
        // recycled view's previous text in place.
        data?.get(holder.adapterPosition)?.let { bean ->
            holder.setText(
                R.id.tv_invite_time,
                DateUtils.getTime(bean.joinTime, DateUtils.FORMAT_YMDHM)
            )
        }

        // Any status other than "1", "2" or "3", null included, touches none of the three equity
        // views, so a recycled row keeps whatever its last bind set.
        when(data?.get(holder.adapterPosition)?.status){
            "1" -> {
                holder.setGone(R.id.tv_invite_equity1, true)
                holder.setText(R.id.tv_invite_equity1, data?.get(holder.adapterPosition)?.statusName)

                holder.setGone(R.id.tv_invite_equity2, false)
                holder.setGone(R.id.tv_invite_equity3, false)

            }
            "2" -> {
                holder.setGone(R.id.tv_invite_equity1, false)
                holder.setGone(R.id.tv_invite_equity2, true)
                holder.setText(R.id.tv_invite_equity2, data?.get(holder.adapterPosition)?.statusName)
                // Only status "2" hands its view to addOnClickListener. The other two statuses
                // register no click for their view.
                holder.addOnClickListener(R.id.tv_invite_equity2)

                holder.setGone(R.id.tv_invite_equity3, false)

            }
            "3" -> {
                holder.setGone(R.id.tv_invite_equity1, false)
                holder.setGone(R.id.tv_invite_equity2, false)

                holder.setGone(R.id.tv_invite_equity3, true)
                holder.setText(R.id.tv_invite_equity3, data?.get(holder.adapterPosition)?.statusName)

            }
        }


    }

}
