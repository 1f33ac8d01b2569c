/*
 * Builds a driving-route URI for one of three map apps and fires it as a VIEW intent. Each public
 * method puts the same start and destination into its own app's query format. All three share
 * open, which starts a new task and turns a missing handler app into a short toast naming that
 * app.
 */
package top.garsanex.www.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

/**
 * 调起百度、高德、腾讯地图导航（坐标为高德的 GCJ-02）；起点为 0,0 时表示“我的位置”；未安装时提示
 */
object MapUtil {

    fun openBaiDuNavi(context: Context, slat: Double, slon: Double, sname: String?, dlat: Double, dlon: Double, dname: String?) {
        // Only an exact 0.0 for both start coordinates drops the origin part, so the URI begins
        // with destination=. One zero coordinate alone still sends an origin.
        val origin = if (slat == 0.0 && slon == 0.0) "" else "origin=latlng:$slat,$slon|name:${sname ?: ""}&"
        open(context, "baidumap://map/direction?${origin}destination=latlng:$dlat,$dlon|name:${dname ?: ""}&coord_type=gcj02&mode=driving", "百度地图")
    }

    fun openGaoDeNavi(context: Context, slat: Double, slon: Double, sname: String?, dlat: Double, dlon: Double, dname: String?) {
        // Same zero-start rule as above, and a null name becomes an empty value.
        val origin = if (slat == 0.0 && slon == 0.0) "" else "slat=$slat&slon=$slon&sname=${sname ?: ""}&"
        open(context, "amapuri://route/plan/?${origin}dlat=$dlat&dlon=$dlon&dname=${dname ?: ""}&dev=0&t=0", "高德地图")
    }

    fun openTencentMap(context: Context, slat: Double, slon: Double, sname: String?, dlat: Double, dlon: Double, dname: String?) {
        val from = if (slat == 0.0 && slon == 0.0) "" else "from=${sname ?: ""}&fromcoord=$slat,$slon&"
        open(context, "qqmap://map/routeplan?type=drive&${from}to=${dname ?: ""}&tocoord=$dlat,$dlon", "腾讯地图")
    }

    private fun open(context: Context, uri: String, appName: String) {
        // NEW_TASK lets a non-Activity context, such as an application context, start the map app.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "您尚未安装$appName", Toast.LENGTH_SHORT).show()
        }
    }
}
