/*
 * Binds the view and model types nested in OrderDetailRescueContract to BasePresenter and adds no
 * members of its own.
 */
package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter

import top.garsanex.www.mvp.contract.OrderDetailRescueContract

class OrderDetailRescuePresenter : BasePresenter<OrderDetailRescueContract.IOrderDetailRescueView, OrderDetailRescueContract.IOrderDetailRescueModel>(), OrderDetailRescueContract.IOrderDetailRescuePresenter
