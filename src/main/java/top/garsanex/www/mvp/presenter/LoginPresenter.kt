/*
 * Sends the SMS-code, login and user-info requests and turns their responses into view callbacks.
 * Each method asks the LoginModel for an Rx stream, shows the loading view on subscribe, hides it
 * when the stream ends and delivers results on the main thread. Only a status of 200 counts as
 * success; any other status, and any transport failure, passes the message to inflateView.
 */
package top.garsanex.www.mvp.presenter

import com.google.gson.Gson
import com.gardalix.base.mvp.base.BaseLoadingPresenter
import com.gardalix.rxhttputils.observer.CommonObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import top.garsanex.www.http.entity.LoginResult
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.http.entity.SmsCode
import top.garsanex.www.http.entity.TokenEntity
import top.garsanex.www.mvp.model.LoginModel
import top.garsanex.www.mvp.model.imodel.ILoginModel
import top.garsanex.www.mvp.presenter.ipresenter.ILoginPresenter
import top.garsanex.www.mvp.view.ILoginView

/**
 * 登录Presenter
 */
class LoginPresenter : BaseLoadingPresenter<ILoginView, ILoginModel>(), ILoginPresenter {

    /**
     * Every request in this presenter goes through this one instance, created along with the
     * presenter.
     */
    private val loginModel: LoginModel = LoginModel()

    override fun smsCode(phone: String?) {
        val params = HashMap<String, String?>()
        params["phone"] = phone
        // Gson skips null map values by default, so a null phone gives the body {} and phone "123"
        // gives {"phone":"123"}.
        val json = Gson().toJson(params)
        val body = json.toRequestBody("application/json;charset=UTF-8".toMediaTypeOrNull())
        // The first subscribeOn runs the request on the io scheduler, while the later
        // subscribeOn(mainThread) makes doOnSubscribe show the loading view on the UI thread;
        // doFinally hides it after success, error or disposal.
        loginModel.smsSend(body)?.subscribeOn(Schedulers.io())?.doOnSubscribe {
            mView?.get()?.showLoadingView()
        }?.subscribeOn(AndroidSchedulers.mainThread())?.observeOn(AndroidSchedulers.mainThread())?.doFinally {
            mView?.get()?.dismissLoadingView()
        }?.subscribe(object : CommonObserver<MotorResponse<SmsCode?>>() {

            override fun onSuccess(response: MotorResponse<SmsCode?>?) {
                // A null response has a null status, so it takes the else branch and inflateView
                // receives a null message.
                val isSuccess = response?.status == 200
                val data = response?.result
                val message = response?.message
                if (isSuccess) {
                    mView?.get()?.smsCodeSuccess(data as SmsCode)
                } else {
                    mView?.get()?.inflateView(message)
                }
            }

            override fun onFailure(errorMsg: String?) {
                mView?.get()?.inflateView(errorMsg)
            }
        })
    }

    /**
     * A null androidId or ticket reaches the model as an empty string, and the code is sent under
     * the key captcha.
     */
    override fun login(androidId: String?, ticket: String?, phone: String?, code: String?) {
        val params = HashMap<String, String?>()
        params["phone"] = phone
        params["captcha"] = code
        val json = Gson().toJson(params)
        val body = json.toRequestBody("application/json;charset=UTF-8".toMediaTypeOrNull())
        loginModel.login(androidId.orEmpty(), ticket.orEmpty(), body)?.subscribeOn(Schedulers.io())?.doOnSubscribe {
            mView?.get()?.showLoadingView()
        }?.subscribeOn(AndroidSchedulers.mainThread())?.observeOn(AndroidSchedulers.mainThread())?.doFinally {
            mView?.get()?.dismissLoadingView()
        }?.subscribe(object : CommonObserver<MotorResponse<TokenEntity?>>() {

            override fun onSuccess(response: MotorResponse<TokenEntity?>?) {
                val isSuccess = response?.status == 200
                val data = response?.result
                val message = response?.message
                if (isSuccess) {
                    mView?.get()?.loginSuccess(data as TokenEntity)
                } else {
                    mView?.get()?.inflateView(message)
                }
            }

            override fun onFailure(errorMsg: String?) {
                mView?.get()?.inflateView(errorMsg)
            }
        })
    }

    //获取用户信息
    override fun getUserInfo() {
        // Same flow as the two methods above, but it sends no request body and passes a status-200
        // result to getUserInfoSuccess.
        loginModel.getUserInfo()?.subscribeOn(Schedulers.io())?.doOnSubscribe {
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
