package com.gardalix.base.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.gardalix.base.utils.ToastUtils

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

    fun showToast(msg: String?) {
        ToastUtils.showShort(context, msg)
    }
}
