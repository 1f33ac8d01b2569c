/*
 * Opens the fuel model picker over the station's energyModels when the model field is tapped, and
 * passes each choice to OilingEnergyPickerListener.
 */
package top.garsanex.www.activity

import android.view.View
import top.garsanex.www.http.entity.EnergyModel
import top.garsanex.www.http.entity.OilingStationDetailBean
import top.garsanex.www.utils.PickerUtil

internal class OilingPickerClickListener(private val activity: OilingOrderActivity, private val bean: OilingStationDetailBean) : View.OnClickListener {
	
	override fun onClick(v: View) {
		PickerUtil<EnergyModel>()
			.initConditionPicker(activity, "", bean.energyModels, OilingEnergyPickerListener(activity, bean))
			.show()
	}
}
