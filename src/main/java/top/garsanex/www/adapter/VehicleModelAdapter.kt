/*
 * Supplies vehicle-model list rows: each row inflates layout_item_vehicle_model into a plain
 * holder, and binding is left wholly to the base adapter.
 */
package top.garsanex.www.adapter

import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.gardalix.base.base.BaseAdapter

import top.garsanex.www.R

/**
 * 车款适配器
 */
class VehicleModelAdapter(data: MutableList<*>?) : BaseAdapter<Any?, VehicleModelAdapter.VehicleModelViewHolder>(data) {
    val selectedArray = SparseIntArray()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): VehicleModelViewHolder {
        // Passing false with the parent uses it only for layout params, so the new row is not
        // attached here; the list adds it later.
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_item_vehicle_model, viewGroup, false)
        return VehicleModelViewHolder(view)
    }

    /**
     * Adds nothing over the base adapter's binding.
     */
    override fun onBindViewHolder(holder: VehicleModelViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
    }

    class VehicleModelViewHolder(view: View) : DefaultViewHolder(view)
}
