package com.gardalix.base.mvp.base

/**
 * description：需要用到 BaseLoadingPresenter ，在界面显示一个 Loading 的时候继承此 BasePresenter，可配合动态代理处理显示 加载框
 */

open class BaseLoadingPresenter<V, M> : BasePresenter<V, M>() where V : BaseLoadingView<*>, M : IModel {
    open fun getBaseLoadingView(): V? {
        // Returns null once the view is detached or collected, so callers must check for null.
        return if (isAttach()) {
            mView?.get()
        } else null
    }

}
