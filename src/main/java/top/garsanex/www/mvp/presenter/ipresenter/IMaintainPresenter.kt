/*
 * Binds IMaintainView and IMaintainModel as IPresenter's type arguments, adding no members of its
 * own.
 */
package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter
import top.garsanex.www.mvp.model.imodel.IMaintainModel
import top.garsanex.www.mvp.view.IMaintainView

interface IMaintainPresenter : IPresenter<IMaintainView,IMaintainModel>{

}
