/*
 * Fixes IPresenter's view and model types to IMaintainStoreView and IMaintainStoreModel; the
 * interface declares nothing further.
 */
package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter
import top.garsanex.www.mvp.model.imodel.IMaintainStoreModel
import top.garsanex.www.mvp.view.IMaintainStoreView

interface IMaintainStorePresenter : IPresenter<IMaintainStoreView,IMaintainStoreModel>
