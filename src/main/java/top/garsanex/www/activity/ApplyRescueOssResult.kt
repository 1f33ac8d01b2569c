/*
 * Handles the result of an OssService upload for ApplyRescueActivity. It stores the returned list
 * of strings as the activity's dataUrl. It then submits the rescue request that matches the item
 * type, using the car number, owner and phone typed on screen. Business errors are shown as a
 * toast.
 */
package top.garsanex.www.activity

import android.widget.EditText
import top.garsanex.www.R
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.utils.OssService

class ApplyRescueOssResult(private val activity: ApplyRescueActivity) : OssService.Result<MotorResponse<List<String>>>() {

    override fun get(response: MotorResponse<List<String>>?) {
        // A null response leaves dataUrl null, and the add call below still runs.
        activity.dataUrl = response?.result
        val type = activity.rescueItemBean?.type
        if (type != null) {
            // Only TRAILE, BATTERY and TIRE start a request, and TRAILE also passes the wheel,
            // floor and wheel-turn choices. Any other type, or a null rescueItemBean, does
            // nothing.
            when (type) {
                "TRAILE" -> activity.addTrailer(activity.findViewById<EditText>(R.id.tv_rescue_carNumber).text.toString(), activity.findViewById<EditText>(R.id.tv_rescue_carOwner).text.toString(), activity.findViewById<EditText>(R.id.tv_rescue_phone).text.toString(), activity.wheelType, activity.undergroundFloor, activity.wheelsNotTurnType)

                "BATTERY" -> activity.addBattery(activity.findViewById<EditText>(R.id.tv_rescue_carNumber).text.toString(), activity.findViewById<EditText>(R.id.tv_rescue_carOwner).text.toString(), activity.findViewById<EditText>(R.id.tv_rescue_phone).text.toString())

                "TIRE" -> activity.addTire(activity.findViewById<EditText>(R.id.tv_rescue_carNumber).text.toString(), activity.findViewById<EditText>(R.id.tv_rescue_carOwner).text.toString(), activity.findViewById<EditText>(R.id.tv_rescue_phone).text.toString())


            }
        }
    }

    override fun onBusinessError(code: Int, error: String?) {
        super.onBusinessError(code, error)
        activity.showToast(error)
    }

    override fun onFinish() {
        super.onFinish()
    }
}
