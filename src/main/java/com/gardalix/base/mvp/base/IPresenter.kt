package com.gardalix.base.mvp.base

interface IPresenter<V, M> where V: IView, M: IModel {

    /**
     * 用于初始化一些数据，因为在 Activity 初始化抽象方法的时候，所有的成员变量还没有初始化完毕，
     * 在初始化 Presenter 中还想用里面的实例的时候，就为 null
     * */
    fun onStart() {}

    /**
     * attachView绑定
     * @param view
     */
    fun attachView(view: V) {}

    /**
     * 取消 view 的绑定，防止内存泄漏
     * */
    fun detachView()

    /**
     * 取消 Http 请求，可以在 BaseActivity 中的 onDestroy 方法中调用
     */
    fun onDestroy() {}

    /**
     * view是否绑定
     * @return
     */
    fun isAttach(): Boolean{
        // The default always reports attached; BasePresenter overrides this with a weak-reference
        // check.
        return true
    }
}
