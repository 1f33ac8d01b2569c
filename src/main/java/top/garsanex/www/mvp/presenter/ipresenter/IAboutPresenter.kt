/*
 * Declares the presenter contract for IAboutView and IAboutModel and adds no methods beyond
 * IPresenter.
 */
package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter

import top.garsanex.www.mvp.model.imodel.IAboutModel
import top.garsanex.www.mvp.view.IAboutView

interface IAboutPresenter : IPresenter<IAboutView, IAboutModel> {
}
