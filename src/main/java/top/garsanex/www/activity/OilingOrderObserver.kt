/*
 * Handles the add-oiling response. On status 200 it stores the order number on the activity and,
 * if the result carries a url, opens WebActivity with it under the key "url". A non-200 status or
 * a failure shows the message as a toast.
 */
package top.garsanex.www.activity

import com.gardalix.base.utils.ActivityHelper
import com.gardalix.rxhttputils.observer.CommonObserver
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.http.entity.OilingOrderBean

internal class OilingOrderObserver(
    private val activity: OilingOrderActivity,
) : CommonObserver<MotorResponse<OilingOrderBean>>() {

    override fun onSuccess(response: MotorResponse<OilingOrderBean>?) {
        if (response != null && response.status == 200) {
            val bean = response.result
            // orderNo is stored even when no url comes back; in that case nothing is opened.
            activity.orderNo = bean?.orderNo
            bean?.apply {
                this.url?.let {
                    ActivityHelper.jumpToActivityForParams(
                        activity,
                        WebActivity::class.java,
                        "url",
                        it,
                        1
                    )
                }
            }
        } else {
            activity.inflateView(response?.message)
        }
    }

    override fun onFailure(errorMsg: String?) {
        activity.inflateView(errorMsg)
    }

}
