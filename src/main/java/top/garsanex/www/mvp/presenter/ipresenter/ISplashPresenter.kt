/*
 * Extends IPresenter for ISplashView and ISplashModel with one extra operation that takes a
 * refresh token string.
 */
package top.garsanex.www.mvp.presenter.ipresenter

import com.gardalix.base.mvp.base.IPresenter
import top.garsanex.www.mvp.model.imodel.ISplashModel
import top.garsanex.www.mvp.view.ISplashView

interface ISplashPresenter : IPresenter<ISplashView,ISplashModel>{
    fun refreshToken(refreshToken:String)
}
