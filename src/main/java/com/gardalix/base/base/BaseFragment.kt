package com.gardalix.base.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.gardalix.base.utils.ToastUtils
import io.reactivex.disposables.CompositeDisposable

/**
 * Fragment 基类：视图创建后（onViewCreated）依次调用 initView、initData。
 * 子类自己实现 onCreateView。
 */
abstract class BaseFragment : Fragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view, savedInstanceState)
        initData(savedInstanceState)
    }

    open fun initView(view: View, savedInstanceState: Bundle?) {}

    open fun initData(savedInstanceState: Bundle?) {}

    /** Requests still running when the view is destroyed; disposed then, see onDestroyView. */
    protected val disposables = CompositeDisposable()

    override fun onDestroyView() {
        // Running requests end here (their doFinally runs now), so no callback reaches the gone
        // view or activity.
        disposables.clear()
        super.onDestroyView()
    }

    fun showToast(msg: String?) {
        ToastUtils.showShort(context, msg)
    }
}
