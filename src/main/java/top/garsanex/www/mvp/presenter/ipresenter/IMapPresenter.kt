/*
 * Pairs IMapView with IMapModel as IPresenter's type arguments, with no added members.
 */
package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter
import top.garsanex.www.mvp.model.imodel.IMapModel
import top.garsanex.www.mvp.view.IMapView

interface IMapPresenter : IPresenter<IMapView,IMapModel>
