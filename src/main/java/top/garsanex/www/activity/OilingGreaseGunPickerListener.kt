/*
 * Records the gun chosen in the picker on the activity, shows its name and fuel name, reveals the
 * selection summary with a recheck hint, and then calls initBottomView.
 */
package top.garsanex.www.activity

import android.view.View
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import kotlinx.android.synthetic.main.activity_oilingorder.*
import top.garsanex.www.http.entity.OilingStationDetailBean

internal class OilingGreaseGunPickerListener(
	private val activity: OilingOrderActivity,
	private val bean: OilingStationDetailBean
) : OnOptionsSelectListener {
	
	/**
	 * options1 indexes greaseGunVos. The summary uses the gun's own energyModelName, which is not
	 * synced with activity.energyModel.
	 */
	override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View) {
		activity.greaseGun = bean.greaseGunVos!![options1]
		activity.tv_oiling_order_gun.text = activity.greaseGun?.name
		activity.tv_oiling_order_xzyh.text = activity.greaseGun?.energyModelName
		activity.tv_oiling_order_selected.visibility = View.VISIBLE
		activity.tv_oiling_order_selected.text = ("您已选择" + activity.greaseGun?.name
			+ "，" + activity.greaseGun?.energyModelName)
		activity.tv_oiling_order_hint.text = "如有误，请联系加油员确定油枪和油品，并重新选择"
		// initBottomView re-checks the commit button, so picking a gun re-arms a commit that a
		// failed check had unchecked.
		activity.initBottomView()
	}
}
