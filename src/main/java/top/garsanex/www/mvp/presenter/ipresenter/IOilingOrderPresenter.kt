/*
 * Fixes IPresenter's type arguments to IOilingOrderView and IOilingOrderModel, declaring no extra
 * members.
 */
package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter
import top.garsanex.www.mvp.model.imodel.IOilingOrderModel
import top.garsanex.www.mvp.view.IOilingOrderView

interface IOilingOrderPresenter : IPresenter<IOilingOrderView,IOilingOrderModel>
