package com.gardalix.base.mvp.base

/**
 * 显示 Loading 接口
 *
 */
interface BaseLoadingView<T> : IView {

    /**
     * 加载数据
     * @param data
     */
    fun inflateView(data: T?)

    /**
     * 显示 Loading
     */
    fun showLoadingView()

    /**
     * 取消显示 Loading
     */
    fun dismissLoadingView()

}
