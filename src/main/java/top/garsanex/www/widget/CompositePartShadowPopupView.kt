/*
 * A drop-down popup that lists OilingCompositeBean items as name tags and lets only one be picked.
 * It shares its layouts and flow with the brand popup. The adapter wraps the constructor's list at
 * construction. onCreate attaches it and the click listener after the layout exists. So the
 * listener has to be set before creation. setSelected highlights the position whose id equals the
 * given bean's id.
 */
package top.garsanex.www.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import com.lxj.xpopup.impl.PartShadowPopupView
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import top.garsanex.www.R
import top.garsanex.www.http.entity.OilingCompositeBean

class CompositePartShadowPopupView(context: Context, var list: List<OilingCompositeBean>?) : PartShadowPopupView(context) {
    var onTagClickListener: TagFlowLayout.OnTagClickListener? = null

    /**
     * Made when the popup is constructed, from the list given then; getView shows the bean's name
     * in the item's CheckBox.
     */
    public var tagAdapter: TagAdapter<OilingCompositeBean?>? = object : TagAdapter<OilingCompositeBean?>(list) {
        override fun getView(parent: FlowLayout, position: Int, bean: OilingCompositeBean?): View {
            //返回真实数据
            val inflate: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_dialog_spinner_oiling_tag, parent, false)
            val textView = inflate.findViewById<View>(R.id.tv_item) as CheckBox
            textView.text = bean?.name
            return inflate
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_dialog_spiner_oiling_item1
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<TagFlowLayout>(R.id.tfl_tag).isClickable = true
        // With at most one selected tag, choosing another one replaces the previous choice.
        findViewById<TagFlowLayout>(R.id.tfl_tag).setMaxSelectCount(1)
        // Assigned only during onCreate, so later changes to onTagClickListener have no effect on
        // the layout.
        findViewById<TagFlowLayout>(R.id.tfl_tag).setOnTagClickListener(onTagClickListener)
        findViewById<TagFlowLayout>(R.id.tfl_tag).adapter = tagAdapter
    }

    fun setSelected(selected: OilingCompositeBean?) {
        list?.let {
            for (i in 0 until it.size) {
                if (list?.get(i) != null) {
                    // Ids are compared with ==, so a null selected selects any entry whose id is
                    // also null.
                    if (list?.get(i)?.id == selected?.id) {
                        tagAdapter?.setSelectedList(i)
                    }
                }
            }
        }
    }
}
