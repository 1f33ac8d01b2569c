/*
 * Binds a list of OilingModelBean rows. Each row shows its energyType as a heading above a
 * TagFlowLayout of that row's energyModels, drawn as checkbox tags. selectedArray keeps the one
 * chosen tag per row, keyed by row position. The select listener writes to it, and every bind
 * reads it back, so a recycled row gets its choice again. Tag clicks go to onTagClickListener with
 * the row's adapter position, and clearSelectedArray wipes all choices and redraws.
 */
package top.garsanex.www.adapter

import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import com.gardalix.base.base.BaseAdapter
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import top.garsanex.www.R
import top.garsanex.www.http.entity.EnergyModel
import top.garsanex.www.http.entity.OilingModelBean

class OilingSpinnerAdapter(data: List<OilingModelBean?>?) :
    BaseAdapter<OilingModelBean?, OilingSpinnerAdapter.OilingSpinnerViewHolder>(data) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OilingSpinnerViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.layout_dialog_spiner_oiling_item, parent, false)
        return OilingSpinnerViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: OilingSpinnerViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.name.text = data?.get(position)?.energyType
        holder.tagFlowLayout.isClickable = true
        // Limits each row to one selected tag, so the forEach below stores at most one index per
        // row.
        holder.tagFlowLayout.setMaxSelectCount(1)
        holder.tagFlowLayout.setOnSelectListener {
            // An empty set means the row's tag was deselected, so its entry is dropped and the row
            // rebinds with nothing checked.
            if (it.isEmpty()) {
                selectedArray.delete(position)
            } else {
                it.forEach { p ->
                    selectedArray.put(position,p)
                }
            }
        }
        // Forwards to the outer listener with the holder's current adapter position and always
        // reports the click as handled, whatever the listener returns.
        holder.tagFlowLayout.setOnTagClickListener { view, tagPosition, parent ->
            onTagClickListener?.onTagClick(view, holder.adapterPosition, tagPosition, parent)
            true
        }
        // Each bind builds a new TagAdapter over this row's energyModels; the inner position
        // parameter is the tag index and shadows the row position.
        val adapter = object : TagAdapter<EnergyModel>(data?.get(position)?.energyModels) {
            override fun getView(parent: FlowLayout, position: Int, t: EnergyModel?): View {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_dialog_spinner_oiling_tag, parent, false)
                val textView = view.findViewById<CheckBox>(R.id.tv_item)
                textView.text = t?.name
                return view
            }
        }
        holder.tagFlowLayout.adapter = adapter
        // -1 marks an absent entry because tag indices start at 0; with {3 -> 2}, row 3 rebinds
        // with its third tag checked while row 4 gets no preselection.
        if (-1 != selectedArray.get(position,-1)) {
            adapter.setSelectedList(selectedArray.get(position,-1))
        }
    }

    /**
     * Optional; when null, tag clicks are still consumed but reach no one.
     */
    var onTagClickListener: OnItemTagClickListener? = null

    // Row position -> index of the selected tag in that row
    val selectedArray = SparseIntArray()

    fun interface OnItemTagClickListener {
        fun onTagClick(view: View, position: Int, tagPosition: Int, parent: FlowLayout): Boolean
    }

    /**
     * Clearing alone would leave checked tags on screen; the full refresh rebinds every row so
     * each one loses its preselection.
     */
    fun clearSelectedArray() {
        selectedArray.clear()
        notifyDataSetChanged()
    }

    class OilingSpinnerViewHolder(view: View) : DefaultViewHolder(view) {
        var name: TextView = view.findViewById(R.id.tv_name)
        var tagFlowLayout: TagFlowLayout = view.findViewById(R.id.tfl_tag)
    }
}
