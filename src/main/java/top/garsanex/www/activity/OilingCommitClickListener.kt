/*
 * Validates and submits the order form. When commit is tapped, it checks that a fuel model and a
 * gun are chosen, then serialises amount, gun id, station id and location to JSON and posts them
 * through Api.addOiling. The Rx chain passes loading, teardown and result handling to
 * OilingLoadingConsumer, OilingOrderAction and OilingOrderObserver, and each of these acts back on
 * the same activity.
 */
package top.garsanex.www.activity

import android.view.View
import com.google.gson.Gson
import com.gardalix.base.utils.LoadViewHelper
import com.gardalix.rxhttputils.http.HttpUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_oilingorder.*
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import top.garsanex.www.http.Api

internal class OilingCommitClickListener(private val activity: OilingOrderActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        // Each failed check unchecks the commit button; initBottomView re-checks it once a gun is
        // picked.
        if (null == activity.energyModel) {
            activity.showToast("请选择油号")
            activity.rb_oiling_order_commit.isChecked = false
            return
        }
        if (null == activity.greaseGun) {
            activity.showToast("请选择加油枪")
            activity.rb_oiling_order_commit.isChecked = false
            return
        }

        // build params
        val params = hashMapOf<String, Any?>(
            "amount" to activity.totalVipPrice,
            "greaseGunId" to activity.greaseGun?.id,
            "refuelStationId" to activity.refuelStationId,
            "location" to activity.location
        )
        val body = Gson().toJson(params).toRequestBody("application/json".toMediaType())

        // commit request
        if (activity.mLoadViewHelper == null) {
            // The helper is created lazily here so that the progress calls below and in the
            // activity find it non-null.
            activity.mLoadViewHelper = LoadViewHelper()
        }
        activity.mLoadViewHelper?.showProgressDialog(activity)
        HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(Api::class.java)
            .addOiling(body)
            ?.subscribeOn(Schedulers.io())
            ?.doOnSubscribe(OilingLoadingConsumer(activity))
            ?.subscribeOn(AndroidSchedulers.mainThread())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.doFinally(OilingOrderAction(activity))
            ?.subscribe(OilingOrderObserver(activity))
    }

}
