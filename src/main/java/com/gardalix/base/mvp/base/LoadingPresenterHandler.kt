/*
 * Wraps presenter calls made through a dynamic proxy, showing the bound view's loading indicator
 * before each call and dismissing it afterward.
 */
package com.gardalix.base.mvp.base

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/**
 * 代理 Presenter 的方法调用，在调用前后显示和取消 Loading
 */
class LoadingPresenterHandler<V, M, T>(private val presenter: T) : InvocationHandler where V : BaseLoadingView<*>,
        M : IModel, T : BaseLoadingPresenter<V, M> {
    override fun invoke(proxy: Any, method: Method?, args: Array<Any>?): Any? {
        var obj: Any? = null

        // Lifecycle and binding calls pass straight through without the loading indicator.
        if ("attachView" == method?.name || "onStart" == method?.name || "detachView" == method?.name || "onDestroy" == method?.name || "isAttach" == method?.name) {
            return method?.invoke(presenter, *(args ?: emptyArray()))
        }

        // Nothing shows when no view is attached, since getBaseLoadingView then returns null.
        presenter.getBaseLoadingView()?.showLoadingView()

        if (method != null) {
            obj = method.invoke(presenter, *(args ?: emptyArray()))
        }
        presenter.getBaseLoadingView()?.dismissLoadingView()
        return obj
    }
}
