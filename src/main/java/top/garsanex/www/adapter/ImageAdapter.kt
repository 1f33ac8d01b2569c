/*
 * Supplies the pages of a banner carousel: each BannerBean becomes a full-size, centre-cropped
 * ImageView whose image Glide loads with rounded corners. A tap first sends users who are not
 * logged in to LoginActivity. For logged-in users the tap goes through
 * UserUtil.requestLocationPermission, and only its callback routes the tap by the bean's jumpType
 * and url. The nullable Activity passed in is used for every navigation.
 */
package top.garsanex.www.adapter

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.youth.banner.adapter.BannerAdapter
import com.gardalix.base.utils.ActivityHelper

import top.garsanex.www.http.entity.BannerBean
import top.garsanex.www.utils.UserUtil

class ImageAdapter(val activity: Activity?, mDatas: List<BannerBean?>?) : BannerAdapter<BannerBean?, ImageAdapter.BannerViewHolder>(mDatas) {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return BannerViewHolder(imageView)
    }

    override fun onBindView(holder: BannerViewHolder, data: BannerBean?, position: Int, size: Int) {
        // RoundedCorners(30) rounds the corners by 30 pixels. A null image URL is handed to Glide
        // as is.
        Glide.with(holder.itemView).load(data?.image).apply(RequestOptions.bitmapTransform(RoundedCorners(30))).into(holder.imageView)
        holder.imageView.setOnClickListener {
            if (!UserUtil.isLogin(activity)) {
                ActivityHelper.jumpToActivity(activity, top.garsanex.www.activity.LoginActivity::class.java, 1)
            } else {
                UserUtil.requestLocationPermission(activity) {
                    // A null bean gives a null jumpType, which matches no branch, so data.url can
                    // be used without a null check in the branches below. jumpType 0 and any value
                    // not listed here do nothing.
                    when (data?.jumpType) {
                        0 -> {

                        }

                        1 -> {
                            // Type 1 maps fixed url values to in-app screens, passing a preset
                            // orderType or an empty skuNo to MaintainActivity. A url not listed
                            // here does nothing.
                            when (data.url) {
                                "garsanex://jia-you" -> ActivityHelper.jumpToActivity(activity, top.garsanex.www.activity.OilingActivity::class.java, 1)
                                "garsanex://xi-che" -> ActivityHelper.jumpToActivityForParams(activity, top.garsanex.www.activity.MaintainActivity::class.java, "orderType", "WASH_THE_CAR", 1)
                                "garsanex://bao-yang" -> ActivityHelper.jumpToActivityForParams(activity, top.garsanex.www.activity.MaintainActivity::class.java, "skuNo", "", 1)
                                "年检" -> {

                                }

                                "代驾" -> {

                                }

                                "garsanex://jiu-yuan" -> ActivityHelper.jumpToActivity(activity, top.garsanex.www.activity.RescueActivity::class.java, 1)


                                "https://jd.com" -> ActivityHelper.jumpToActivityForParams(activity, top.garsanex.www.activity.WebActivity::class.java, "url", data.url, 1)
                            }
                        }

                        2 -> {
                            // Type 2 opens any url inside the app's WebActivity.
                            ActivityHelper.jumpToActivityForParams(activity, top.garsanex.www.activity.WebActivity::class.java, "url", data.url, 1)
                        }

                        3 -> {
                            // Type 3 hands the url to the system as an ACTION_VIEW intent so
                            // another app can open it. Nothing happens when activity is null.
                            activity?.run {
                                // If no installed app can handle the parsed URI, the tap does
                                // nothing.
                                try {
                                    startActivity(Intent().apply {
                                        action = Intent.ACTION_VIEW
                                        this.data = Uri.parse(data.url)
                                    })
                                } catch (e: ActivityNotFoundException) {
                                }
                            }
                        }
                    }
                }
            }


        }
    }

    inner class BannerViewHolder(var imageView: ImageView) : RecyclerView.ViewHolder(imageView)

}
