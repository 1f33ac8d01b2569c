/*
 * Adds a callback that ends an active refresh or load-more to the no-network view.
 */
package com.gardalix.base.mvp.base

interface BaseRefreshView<T> : BaseNoNetworkView<T> {

    fun finishRefreshOrLoadMore()
}
