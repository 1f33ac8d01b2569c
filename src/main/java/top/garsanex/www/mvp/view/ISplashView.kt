/*
 * Extends BaseLoadingView<String> with one callback receiving a nullable TokenEntity.
 */
package top.garsanex.www.mvp.view

import com.gardalix.base.mvp.base.BaseLoadingView

import top.garsanex.www.http.entity.TokenEntity

interface ISplashView : BaseLoadingView<String> {
    fun refreshSuccess(token: TokenEntity?)
}
