package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter

import top.garsanex.www.mvp.model.imodel.IVehicleModelModel
import top.garsanex.www.mvp.presenter.ipresenter.IVehicleModelPresenter
import top.garsanex.www.mvp.view.IVehicleModelView

/**
 * @title 车型列表
 */

class VehicleModelPresenter : BasePresenter<IVehicleModelView, IVehicleModelModel>(), IVehicleModelPresenter
