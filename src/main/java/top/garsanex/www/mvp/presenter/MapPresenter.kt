package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter

import top.garsanex.www.mvp.model.imodel.IMapModel
import top.garsanex.www.mvp.presenter.ipresenter.IMapPresenter
import top.garsanex.www.mvp.view.IMapView

/**
 * 位置选择
 */
class MapPresenter : BasePresenter<IMapView, IMapModel>(), IMapPresenter {}
