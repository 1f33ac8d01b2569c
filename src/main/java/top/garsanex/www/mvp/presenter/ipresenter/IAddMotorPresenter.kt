/*
 * Declares the presenter contract for IAddMotorView and IAddMotorModel and adds no methods beyond
 * IPresenter.
 */
package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter

import top.garsanex.www.mvp.model.imodel.IAddMotorModel
import top.garsanex.www.mvp.view.IAddMotorView

interface IAddMotorPresenter : IPresenter<IAddMotorView, IAddMotorModel> {
}
