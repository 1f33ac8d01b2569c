/*
 * Extends the loading view with calls that show and hide no-network and no-data states.
 */
package com.gardalix.base.mvp.base

/**
 * 显示无网络接口
 *
 */
interface BaseNoNetworkView<T> : BaseLoadingView<T> {

    fun showNoNetwork()

    fun hideNoNetwork()

    fun showNoDataView()

    fun hideNoDataView()

}
