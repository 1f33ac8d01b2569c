/*
 * Declares a model contract with one call that takes a refresh token string and returns an
 * Observable of MotorResponse wrapping TokenEntity.
 */
package top.garsanex.www.mvp.model.imodel

import com.gardalix.base.mvp.base.IModel
import io.reactivex.Observable
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.http.entity.TokenEntity

interface ISplashModel : IModel {
    fun refreshToken(refreshToken: String): Observable<MotorResponse<TokenEntity>>
}
