/*
 * Loads the user's profile for the home screen through the MainModel set up in the constructor.
 * The request runs on the io scheduler, the loading view is shown on subscribe and hidden when the
 * stream ends, and results arrive on the main thread. A status of 200 passes the result to
 * getUserInfoSuccess; anything else, including a transport failure, reaches inflateView.
 */
package top.garsanex.www.mvp.presenter

import com.gardalix.base.mvp.base.BasePresenter
import com.gardalix.rxhttputils.observer.CommonObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import top.garsanex.www.http.entity.LoginResult
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.mvp.model.MainModel
import top.garsanex.www.mvp.model.imodel.IMainModel
import top.garsanex.www.mvp.presenter.ipresenter.IMainPresenter
import top.garsanex.www.mvp.view.IMainView

/**
 * 首页Presenter
 */
class MainPresenter : BasePresenter<IMainView, IMainModel>(), IMainPresenter {

    /**
     * This assignment must come before getUserInfo, because with mModel null the safe call skips
     * the request and nothing happens.
     */
    init {
        mModel = MainModel()
    }

    //获取用户信息
    override fun getUserInfo() {
        mModel?.getUserInfo()?.subscribeOn(Schedulers.io())?.doOnSubscribe {
            mView?.get()?.showLoadingView()
        }?.subscribeOn(AndroidSchedulers.mainThread())?.observeOn(AndroidSchedulers.mainThread())?.doFinally {
            mView?.get()?.dismissLoadingView()
        }?.subscribe(object : CommonObserver<MotorResponse<LoginResult?>?>() {
            override fun onSuccess(response: MotorResponse<LoginResult?>?) {
                val isSuccess = (response?.status == 200)
                val data = response?.result
                val message = response?.message
                if (isSuccess) {
                    mView?.get()?.getUserInfoSuccess(data as LoginResult)
                } else {
                    mView?.get()?.inflateView(message)
                }
            }

            override fun onFailure(errorMsg: String?) {
                mView?.get()?.inflateView(errorMsg)
            }
        })
    }
}
