package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter

import top.garsanex.www.mvp.contract.OrderDetailMaintainContract

/**
 * 维保订单详情Presenter
 */
class OrderDetailMaintainPresenter :BasePresenter<OrderDetailMaintainContract.IOrderDetailMaintainView, OrderDetailMaintainContract.IOrderDetailMaintainModel>(),OrderDetailMaintainContract.IOrderDetailMaintainPresenter {
}
