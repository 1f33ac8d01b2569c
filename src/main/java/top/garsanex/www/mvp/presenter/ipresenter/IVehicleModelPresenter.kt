/*
 * Declares the presenter contract pairing IVehicleModelView with IVehicleModelModel, adding no
 * members.
 */
package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter

import top.garsanex.www.mvp.model.imodel.IVehicleModelModel
import top.garsanex.www.mvp.view.IVehicleModelView

interface IVehicleModelPresenter : IPresenter<IVehicleModelView, IVehicleModelModel> {

}
