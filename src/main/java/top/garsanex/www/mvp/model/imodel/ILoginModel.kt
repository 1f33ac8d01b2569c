/*
 * Declares the login model contract with three network calls (SMS sending, login and user info
 * lookup), each returning an RxJava Observable that emits a MotorResponse wrapping its entity.
 */
package top.garsanex.www.mvp.model.imodel

import com.gardalix.base.mvp.base.IModel
import io.reactivex.Observable
import okhttp3.RequestBody
import top.garsanex.www.http.entity.LoginResult
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.http.entity.SmsCode
import top.garsanex.www.http.entity.TokenEntity

interface ILoginModel : IModel {
    fun smsSend(requestBody: RequestBody): Observable<MotorResponse<SmsCode>>
    /**
     * Takes the androidId and ticket strings as separate arguments beside the request body.
     */
    fun login(
        androidId: String, ticket: String,
        requestBody: RequestBody
    ): Observable<MotorResponse<TokenEntity>>

    fun getUserInfo(): Observable<MotorResponse<LoginResult>>
}
