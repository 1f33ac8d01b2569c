/*
 * Declares the third-party login contract. The model and the presenter each take otherLogin with a
 * mark, uid and token. The view receives otherLoginSuccess with a mark, code and token.
 */
package com.gardalix.ushare.mvp.contract

import com.gardalix.base.mvp.base.IModel
import com.gardalix.base.mvp.base.IPresenter
import com.gardalix.base.mvp.base.IView

interface ThirdPartyLoginContract {

    interface IThirdPartyLoginModel : IModel {
        fun otherLogin(mark: String, uid: String, token: String)
    }

    interface IThirdPartyLoginView : IView {
        fun otherLoginSuccess(mark: String, code: String, token: String)
    }

    interface IThirdPartyLoginPresenter<V : IThirdPartyLoginView, M : IThirdPartyLoginModel> : IPresenter<V, M> {
        fun otherLogin(mark: String, uid: String, token: String)
    }
}
