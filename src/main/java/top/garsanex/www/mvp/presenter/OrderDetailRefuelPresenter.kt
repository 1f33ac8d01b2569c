package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter

import top.garsanex.www.mvp.model.imodel.IOrderDetailRefuelModel
import top.garsanex.www.mvp.presenter.ipresenter.IOrderDetailRefuelPresenter
import top.garsanex.www.mvp.view.IOrderDetailRefuelView

/**
 * 加油订单详情
 */
class OrderDetailRefuelPresenter :BasePresenter<IOrderDetailRefuelView, IOrderDetailRefuelModel>(),IOrderDetailRefuelPresenter {
}
