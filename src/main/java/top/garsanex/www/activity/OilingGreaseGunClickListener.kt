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
		// Only a null list is rejected. An empty list still opens the picker.
		if (null == bean.greaseGunVos) {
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
