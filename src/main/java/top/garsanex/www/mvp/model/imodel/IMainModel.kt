/*
 * Declares a model contract with one call that fetches user info as an Observable of MotorResponse
 * wrapping LoginResult.
 */
package top.garsanex.www.mvp.model.imodel

import com.gardalix.base.mvp.base.IModel
import io.reactivex.Observable
import top.garsanex.www.http.entity.LoginResult
import top.garsanex.www.http.entity.MotorResponse

interface IMainModel : IModel {
    fun getUserInfo(): Observable<MotorResponse<LoginResult>>
}
