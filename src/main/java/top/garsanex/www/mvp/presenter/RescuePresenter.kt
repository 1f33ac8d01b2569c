/*
 * Binds IRescueView and IRescueModel to BasePresenter, implementing IRescuePresenter without
 * adding members.
 */
package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter

import top.garsanex.www.mvp.model.imodel.IRescueModel
import top.garsanex.www.mvp.presenter.ipresenter.IRescuePresenter
import top.garsanex.www.mvp.view.IRescueView

class RescuePresenter : BasePresenter<IRescueView, IRescueModel>(), IRescuePresenter
