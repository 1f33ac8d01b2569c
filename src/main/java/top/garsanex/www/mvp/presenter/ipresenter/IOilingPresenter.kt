/*
 * Pairs IOilingView with IOilingModel through IPresenter and declares nothing else.
 */
package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter
import top.garsanex.www.mvp.model.imodel.IOilingModel
import top.garsanex.www.mvp.view.IOilingView

interface IOilingPresenter : IPresenter<IOilingView,IOilingModel>
