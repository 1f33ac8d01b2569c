package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter

import top.garsanex.www.mvp.model.imodel.IAboutModel
import top.garsanex.www.mvp.presenter.ipresenter.IAboutPresenter
import top.garsanex.www.mvp.view.IAboutView

/**
 * 关于界面
 */
class AboutPresenter : BasePresenter<IAboutView, IAboutModel>(), IAboutPresenter {}
