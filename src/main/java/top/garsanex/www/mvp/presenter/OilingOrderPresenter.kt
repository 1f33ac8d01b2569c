package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter

import top.garsanex.www.mvp.model.imodel.IOilingOrderModel
import top.garsanex.www.mvp.presenter.ipresenter.IOilingOrderPresenter
import top.garsanex.www.mvp.view.IOilingOrderView

/**
 * 加油订单
 */
class OilingOrderPresenter : BasePresenter<IOilingOrderView, IOilingOrderModel>(), IOilingOrderPresenter {
}
