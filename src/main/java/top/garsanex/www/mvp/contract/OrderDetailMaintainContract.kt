/*
 * Declares the view, presenter and model contracts for the maintenance order detail screen, and
 * binds the presenter to this view and model pair.
 */
package top.garsanex.www.mvp.contract

import com.gardalix.base.mvp.base.BaseRefreshView
import com.gardalix.base.mvp.base.IModel
import com.gardalix.base.mvp.base.IPresenter

/**
 * ================================================
 * 维修订单详情 本类只是提供了约束
 * ================================================
 */
interface OrderDetailMaintainContract {
    /**
     * The view refreshes with data typed as String.
     */
    interface IOrderDetailMaintainView : BaseRefreshView<String> {
    }

    interface IOrderDetailMaintainPresenter : IPresenter<IOrderDetailMaintainView, IOrderDetailMaintainModel> {
    }

    interface IOrderDetailMaintainModel : IModel {

    }
}
