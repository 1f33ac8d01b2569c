/*
 * Declares the presenter contract for IApplyRescueView and IApplyRescueModel and adds no methods
 * beyond IPresenter.
 */
package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter

import top.garsanex.www.mvp.model.imodel.IApplyRescueModel
import top.garsanex.www.mvp.view.IApplyRescueView

interface IApplyRescuePresenter : IPresenter<IApplyRescueView, IApplyRescueModel> {
}
