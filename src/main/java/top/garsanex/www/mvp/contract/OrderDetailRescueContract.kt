/*
 * Declares the view, presenter and model contracts for the rescue order detail screen; none adds
 * any members.
 */
package top.garsanex.www.mvp.contract

import com.gardalix.base.mvp.base.IModel
import com.gardalix.base.mvp.base.IPresenter
import com.gardalix.base.mvp.base.IView

/**
 * 救援订单详情--Contract
 */
interface OrderDetailRescueContract {
    interface IOrderDetailRescueView : IView
    /**
     * Ties the presenter to this contract's view and model.
     */
    interface IOrderDetailRescuePresenter : IPresenter<IOrderDetailRescueView, IOrderDetailRescueModel>
    interface IOrderDetailRescueModel : IModel
}
