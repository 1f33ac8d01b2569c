/*
 * Tests presenter attach and destroy behaviour, and the proxy handler that wraps presenter calls
 * with loading-view calls. CountingModel counts onDestroy calls, RecordingView logs each callback
 * as a string, and Presenter exposes its model and attached view for the assertions.
 */
package com.gardalix.base.mvp.base

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.lang.reflect.Proxy

class BasePresenterTest {

    class CountingModel : IModel {
        var destroyed = 0
        override fun onDestroy() { destroyed++ }
    }

    class RecordingView : BaseLoadingView<String> {
        val calls = ArrayList<String>()
        override fun inflateView(data: String?) { calls.add("inflate $data") }
        override fun showLoadingView() { calls.add("show") }
        override fun dismissLoadingView() { calls.add("dismiss") }
    }

    interface LoadingPresenter : IPresenter<RecordingView, CountingModel> { fun load(data: String) }

    class Presenter : BaseLoadingPresenter<RecordingView, CountingModel>(), LoadingPresenter {
        /**
         * The model is set in init, so it is non-null before any attach.
         */
        init { mModel = CountingModel() }
        val model get() = mModel
        val view get() = mView?.get()
        /**
         * Calls inflateView directly, so any show or dismiss entries in the log can only come from
         * the handler.
         */
        override fun load(data: String) { getBaseLoadingView()?.inflateView(data) }
    }

    @Test
    fun attachKeepsOneLiveViewAndDestroyDestroysTheModelOnce() {
        val presenter = Presenter()
        val first = RecordingView()
        presenter.attachView(first)
        // A second attach must not replace the first view.
        presenter.attachView(RecordingView())
        assertSame(first, presenter.view)
        presenter.detachView()
        assertFalse(presenter.isAttach())
        assertEquals(null, presenter.getBaseLoadingView())

        // Captured before onDestroy, so the count can be read however destroy treats mModel.
        val model = presenter.model!!
        presenter.onDestroy()
        presenter.onDestroy()
        assertEquals(1, model.destroyed)
    }

    @Test
    fun loadingHandlerWrapsCallsButPassesLifecycleThrough() {
        val presenter = Presenter()
        // The proxy implements only LoadingPresenter, so every call, lifecycle or not, goes
        // through the handler.
        val proxy = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(LoadingPresenter::class.java),
            LoadingPresenterHandler<RecordingView, CountingModel, Presenter>(presenter)) as LoadingPresenter
        val view = RecordingView()
        proxy.attachView(view)
        assertTrue(proxy.isAttach())
        // attachView reaches the presenter but adds nothing to the view's log.
        assertTrue(view.calls.isEmpty())
        proxy.load("x")
        // The expected order shows that the handler calls show before and dismiss after the
        // wrapped load.
        assertEquals(listOf("show", "inflate x", "dismiss"), view.calls)
    }
}
