/*
 * Subscribes to a nullable Observable of a server response, running the request on the io
 * scheduler while the loading show and dismiss hooks and the result callbacks run on the main
 * thread. A status of 200 goes to the success callback; any other status, and any error passed to
 * onFailure, go to the failure callback with a message.
 */
package top.garsanex.www.utils

import com.gardalix.rxhttputils.observer.CommonObserver

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import top.garsanex.www.http.entity.BaseResponse
import top.garsanex.www.http.entity.MotorResponse

fun <T> Observable<MotorResponse<T>>?.observableTransformer(
    showLoadingViewFun: () -> Unit,
    dismissLoadingViewFun: () -> Unit,
    onSuccessFun: (T?) -> Unit,
    onFailureFun: (String?) -> Unit
) {
    // A null receiver skips the whole chain, so no loading hook or callback runs; the first
    // subscribeOn picks io for the source, while the later one moves doOnSubscribe, and so
    // showLoadingViewFun, to the main thread.
    this?.subscribeOn(Schedulers.io())
        ?.doOnSubscribe { disposable -> showLoadingViewFun() }
        ?.subscribeOn(AndroidSchedulers.mainThread())
        ?.observeOn(AndroidSchedulers.mainThread())
        ?.doFinally { dismissLoadingViewFun() }
        ?.subscribe(object : CommonObserver<MotorResponse<T>>() {

            override fun onSuccess(response: MotorResponse<T>?) {
                // A null response makes status null, which falls to the failure branch with a null
                // message.
                if (response?.status == 200) {
                    onSuccessFun(response.result)
                } else {
                    onFailureFun(response?.message)
                }
            }

            override fun onFailure(errorMsg: String?) {
                onFailureFun(errorMsg)
            }
        })
}

fun Observable<BaseResponse>?.observableTransformerRaw(
    showLoadingViewFun: () -> Unit,
    dismissLoadingViewFun: () -> Unit,
    onSuccessFun: (Boolean) -> Unit,
    onFailureFun: (String?) -> Unit
) {
    this?.subscribeOn(Schedulers.io())
        ?.doOnSubscribe { disposable -> showLoadingViewFun() }
        ?.subscribeOn(AndroidSchedulers.mainThread())
        ?.observeOn(AndroidSchedulers.mainThread())
        ?.doFinally { dismissLoadingViewFun() }
        ?.subscribe(object : CommonObserver<BaseResponse>() {

            override fun onSuccess(response: BaseResponse?) {
                // Only the status is checked, so success always passes true and carries no body.
                if (response?.status == 200) {
                    onSuccessFun(true)
                } else {
                    onFailureFun(response?.message)
                }
            }

            override fun onFailure(errorMsg: String?) {
                onFailureFun(errorMsg)
            }
        })
}
