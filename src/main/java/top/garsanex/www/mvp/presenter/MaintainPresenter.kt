package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter

import top.garsanex.www.mvp.model.imodel.IMaintainModel
import top.garsanex.www.mvp.presenter.ipresenter.IMaintainPresenter
import top.garsanex.www.mvp.view.IMaintainView

/**
 * 维保
 */
class MaintainPresenter : BasePresenter<IMaintainView, IMaintainModel>(), IMaintainPresenter {
}
