/*
 * Binds IUpdatePhoneView and IUpdatePhoneModel to BasePresenter and implements
 * IUpdatePhonePresenter without adding members or setting a model.
 */
package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter

import top.garsanex.www.mvp.model.imodel.IUpdatePhoneModel
import top.garsanex.www.mvp.presenter.ipresenter.IUpdatePhonePresenter
import top.garsanex.www.mvp.view.IUpdatePhoneView

class UpdatePhonePresenter : BasePresenter<IUpdatePhoneView, IUpdatePhoneModel>(), IUpdatePhonePresenter
