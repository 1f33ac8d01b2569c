/*
 * Ties an activity to an MVP presenter that exists from onCreate until onDestroy. initView and
 * initData fire from setContentView in a subclass's onCreate after super, so they can already use
 * the presenter. A null from createPresenter turns every presenter step into a no-op.
 */
package com.gardalix.base.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gardalix.base.mvp.base.IModel
import com.gardalix.base.mvp.base.IPresenter
import com.gardalix.base.mvp.base.IView
import com.gardalix.base.utils.ToastUtils

/**
 * MVP Activity 基类：onCreate 中创建 Presenter 并绑定 View；子类 setContentView 之后
 * 依次调用 initView()、initData()；onDestroy 时解绑并销毁 Presenter。
 */
abstract class BaseMvpActivity<V : IView, M : IModel, P : IPresenter<V, M>> : AppCompatActivity() {

    var mPresenter: P? = null

    abstract fun createPresenter(): P?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = createPresenter()
        @Suppress("UNCHECKED_CAST")
        mPresenter?.attachView(this as V)
        mPresenter?.onStart()
    }

    /**
     * 布局设置完成后视图才存在，所以 initView/initData 在这里调用。
     */
    override fun setContentView(layoutResID: Int) {
        // Only this layout-id overload triggers initView and initData; the overloads that take a
        // View do not.
        super.setContentView(layoutResID)
        initView()
        initData()
    }

    open fun initView() {}

    open fun initData() {}

    fun showToast(msg: String?) {
        ToastUtils.showShort(this, msg)
    }

    override fun onDestroy() {
        mPresenter?.detachView()
        mPresenter?.onDestroy()
        super.onDestroy()
    }
}
