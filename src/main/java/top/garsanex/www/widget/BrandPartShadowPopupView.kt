/*
 * A drop-down popup that shows a list of OilingBrandBean items as tags with their names and allows
 * only one to be chosen. The tag adapter is built from the constructor's list. onCreate then hooks
 * the listener and the adapter onto the flow layout. So onTagClickListener must be assigned before
 * the popup is created. setSelected marks the tag whose id matches the given bean.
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
import top.garsanex.www.http.entity.OilingBrandBean

class BrandPartShadowPopupView(context: Context, var list: List<OilingBrandBean>?) : PartShadowPopupView(context) {
    var onTagClickListener: TagFlowLayout.OnTagClickListener? = null

    /**
     * Built once from the list passed to the constructor; each tag is a CheckBox from the spinner
     * tag layout whose text is the bean name, or empty for a null bean.
     */
    public var tagAdapter: TagAdapter<OilingBrandBean?>? = object : TagAdapter<OilingBrandBean?>(list) {
        override fun getView(parent: FlowLayout, position: Int, bean: OilingBrandBean?): View {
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
        // A limit of one turns the tags into a single choice.
        findViewById<TagFlowLayout>(R.id.tfl_tag).setMaxSelectCount(1)
        // The listener is read only here, so a value assigned after creation never reaches the
        // layout.
        findViewById<TagFlowLayout>(R.id.tfl_tag).setOnTagClickListener(onTagClickListener)
        findViewById<TagFlowLayout>(R.id.tfl_tag).adapter = tagAdapter
    }

    fun setSelected(selected: OilingBrandBean?) {
        list?.let {
            for (i in 0 until it.size) {
                if (list?.get(i) != null) {
                    // A null selected gives a null id, so it matches only items whose own id is
                    // null.
                    if (list?.get(i)?.id == selected?.id) {
                        tagAdapter?.setSelectedList(i)
                    }
                }
            }
        }
    }
}
