package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter

import top.garsanex.www.mvp.model.imodel.IBrandModelModel
import top.garsanex.www.mvp.presenter.ipresenter.IBrandModelPresenter
import top.garsanex.www.mvp.view.IBrandModelView

/**
 * 品牌底下的型号Presenter
 */
class BrandModelPresenter : BasePresenter<IBrandModelView, IBrandModelModel>(), IBrandModelPresenter {}
