package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter

import top.garsanex.www.mvp.model.imodel.IBrandModel
import top.garsanex.www.mvp.presenter.ipresenter.IBrandPresenter
import top.garsanex.www.mvp.view.IBrandView

/**
 * 品牌Presenter
 */
class BrandPresenter : BasePresenter<IBrandView, IBrandModel>(), IBrandPresenter {}
