/*
 * Holds an MVP presenter from onCreate to onDestroy. That span can cover more than one view when
 * the fragment's view is destroyed and recreated, as on the back stack. The presenter already
 * exists when BaseFragment calls initView and initData.
 */
package com.gardalix.base.base

import android.os.Bundle
import com.gardalix.base.mvp.base.IModel
import com.gardalix.base.mvp.base.IPresenter
import com.gardalix.base.mvp.base.IView

/**
 * MVP Fragment 基类：onCreate 中创建 Presenter 并绑定 View，onDestroy 时解绑并销毁。
 */
abstract class BaseMvpFragment<V : IView, M : IModel, P : IPresenter<V, M>> : BaseFragment() {

    var mPresenter: P? = null

    abstract fun createPresenter(): P?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = createPresenter()
        @Suppress("UNCHECKED_CAST")
        mPresenter?.attachView(this as V)
        mPresenter?.onStart()
    }

    override fun onDestroy() {
        mPresenter?.detachView()
        mPresenter?.onDestroy()
        super.onDestroy()
    }
}
