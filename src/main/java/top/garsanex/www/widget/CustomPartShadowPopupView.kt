/*
 * A drop-down popup that lists OilingModelBean groups in a vertical RecyclerView through
 * OilingSpinnerAdapter. The adapter is built from the list at construction. onCreate copies the
 * click listener into it and attaches it. setSelectedEnergyModel finds the nested EnergyModel with
 * the wanted id and records its group and child position in the adapter's selectedArray.
 */
package top.garsanex.www.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.impl.PartShadowPopupView
import top.garsanex.www.R
import top.garsanex.www.adapter.OilingSpinnerAdapter
import top.garsanex.www.http.entity.EnergyModel
import top.garsanex.www.http.entity.OilingModelBean

class CustomPartShadowPopupView(context: Context, var list: List<OilingModelBean>?) : PartShadowPopupView(context) {
    var onTagClickListener: OilingSpinnerAdapter.OnItemTagClickListener? = null

    /**
     * Created with the constructor's list before the layout exists; onCreate only attaches it.
     */
    var adapter: OilingSpinnerAdapter? = OilingSpinnerAdapter(list)

    override fun getImplLayoutId(): Int {
        return R.layout.layout_dialog_spiner_oiling
    }

    override fun onCreate() {
        super.onCreate()

        // Copied once here, so onTagClickListener must be set before the popup is created.
        adapter?.onTagClickListener = onTagClickListener
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
    }

    fun setSelectedEnergyModel(selected: EnergyModel?) {
        list?.let {
            for (i in 0 until it.size) {
                if (list?.get(i) != null && list?.get(i)?.energyModels != null) {
                    // Groups with a null energyModels list were skipped above, so the !! here
                    // holds.
                    for (j in 0 until (list?.get(i)?.energyModels?.size!!)) {
                        val model = list?.get(i)?.energyModels?.get(j)
                        if (model?.id == selected?.id) {
                            // Stores group index against child index: a match at the third model
                            // of the second group puts (1, 2); existing entries are not cleared
                            // first.
                            adapter?.selectedArray?.put(i, j)
                        }
                    }
                }
            }
        }
    }
}
