package com.gardalix.base.mvp.base

/**
 * onDestroy has an empty default, so implementers need not override it.
 */
interface IModel {

    /**
     * 取消 Http 请求，可以在 BaseActivity 中的 onDestroy 方法中调用
     */
    fun onDestroy() {}

}
