/*
 * Pairs IRescueView with IRescueModel as IPresenter's type arguments, adding no members.
 */
package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter
import top.garsanex.www.mvp.model.imodel.IRescueModel
import top.garsanex.www.mvp.view.IRescueView

interface IRescuePresenter : IPresenter<IRescueView,IRescueModel>
