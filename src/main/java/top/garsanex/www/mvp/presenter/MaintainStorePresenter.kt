package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter

import top.garsanex.www.mvp.model.imodel.IMaintainStoreModel
import top.garsanex.www.mvp.presenter.ipresenter.IMaintainStorePresenter
import top.garsanex.www.mvp.view.IMaintainStoreView

/**
 * 维保服务商
 */
class MaintainStorePresenter : BasePresenter<IMaintainStoreView, IMaintainStoreModel>(), IMaintainStorePresenter {

}
