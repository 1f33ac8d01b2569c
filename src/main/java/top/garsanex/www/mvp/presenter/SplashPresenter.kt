/*
 * Refreshes the access token for the splash screen: it builds its own SplashModel, runs the
 * request on IO while a loading view shows, and hands the view either the token or an error.
 */
package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter
import com.gardalix.rxhttputils.observer.CommonObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.http.entity.TokenEntity
import top.garsanex.www.mvp.model.SplashModel
import top.garsanex.www.mvp.model.imodel.ISplashModel
import top.garsanex.www.mvp.presenter.ipresenter.ISplashPresenter
import top.garsanex.www.mvp.view.ISplashView

class SplashPresenter : BasePresenter<ISplashView, ISplashModel>(), ISplashPresenter {
    init {
        // refreshToken reads mModel; if it were null, the whole chain would be skipped and the
        // view would hear nothing.
        mModel = SplashModel()
    }

    override fun refreshToken(refreshToken: String) {
        mModel?.refreshToken(refreshToken)
                ?.subscribeOn(Schedulers.io())
                ?.doOnSubscribe { mView?.get()?.showLoadingView() }
                ?.subscribeOn(AndroidSchedulers.mainThread())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doFinally { mView?.get()?.dismissLoadingView() }
                ?.subscribe(object : CommonObserver<MotorResponse<TokenEntity>>() {
                    override fun onSuccess(t: MotorResponse<TokenEntity>?) {
                        if (t?.status == 200) {
                            mView?.get()?.refreshSuccess(t.result!!)
                        } else {
                            // Any status other than 200, or a null response, passes the response
                            // message, possibly null, to inflateView.
                            mView?.get()?.inflateView(t?.message)
                        }
                    }

                    override fun onFailure(errorMsg: String?) {
                        mView?.get()?.inflateView(errorMsg)
                    }
                })

    }

}
