/*
 * Applies a fuel model chosen in the picker: options1 indexes bean.energyModels, and the chosen
 * model replaces activity.energyModel and refreshes the model name and the three price labels.
 */
package top.garsanex.www.activity

import android.view.View
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import kotlinx.android.synthetic.main.activity_oilingorder.*
import top.garsanex.www.http.entity.OilingStationDetailBean

internal class OilingEnergyPickerListener(
	private val activity: OilingOrderActivity,
	private val bean: OilingStationDetailBean
) : OnOptionsSelectListener {
	
	override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View) {
		// The load step sets a default discount of 1.0 only on the first model, not on one picked
		// here.
		activity.energyModel = bean.energyModels!![options1]
		activity.tv_oiling_order_model.text = activity.energyModel?.name
		activity.tv_oiling_order_hyj.text = activity.energyModel?.marketPrice.toString()
		activity.tv_oiling_order_yzj.text = activity.energyModel?.stationPrice.toString()
		activity.tv_oiling_order_zdj.text = activity.energyModel?.price.toString()
	}
}
