/*
 * Holds the view through a weak reference and the model as a nullable field, binding the view in
 * attachView and releasing it in detachView.
 */
package com.gardalix.base.mvp.base

import java.lang.ref.WeakReference

/**
 * Presenter基类
 */
open class BasePresenter<V : IView, M : IModel> : IPresenter<V, M> {

    protected var mModel: M? = null
    protected var mView: WeakReference<V>? = null

    override fun onStart() {
        super.onStart()
    }
    override fun attachView(view: V) {
        // A second attach is ignored while the first view is alive, so a new view binds only after
        // detach or collection.
        if (!isAttach()) {
            mView = WeakReference(view)
        }
    }

    override fun detachView() {
        if (isAttach()) {
            mView?.clear()
            mView = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (null != mModel) {
            mModel!!.onDestroy()
        }
        mModel = null
    }

    override fun isAttach(): Boolean {
        return if (mView != null) mView!!.get() != null else false
    }
}
