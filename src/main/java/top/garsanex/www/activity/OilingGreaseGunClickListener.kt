/*
 * Opens the gun picker over the station's greaseGunVos when the gun field is tapped, or shows a
 * toast if there are none; OilingGreaseGunPickerListener handles the gun that is picked.
 */
package top.garsanex.www.activity

import android.view.View
import top.garsanex.www.http.entity.GreaseGun
import top.garsanex.www.http.entity.OilingStationDetailBean
import top.garsanex.www.utils.PickerUtil

internal class OilingGreaseGunClickListener(
	private val bean: OilingStationDetailBean,
	private val activity: OilingOrderActivity
) : View.OnClickListener {
	
	override fun onClick(v: View) {
		// A station without guns opens no picker.
		if (bean.greaseGunVos.isNullOrEmpty()) {
			activity.showToast("暂无油枪")
			return
		}
		PickerUtil<GreaseGun>()
			.initConditionPicker(activity, "", bean.greaseGunVos, OilingGreaseGunPickerListener(
				activity, bean
			))
			.show()
	}
}
