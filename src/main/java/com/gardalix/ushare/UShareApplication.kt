/*
 * Application subclass that initialises the Umeng share SDK during module setup, after the base
 * class's own initModuleApp work.
 */
package com.gardalix.ushare

import android.app.Application
import com.gardalix.base.base.BaseApplication
import com.umeng.socialize.UMShareAPI

/**
 * 分享模块的 Application：initModuleApp 初始化友盟分享（只使用参数 application，
 * 因为它也会在手动创建的实例上调用）。
 */
open class UShareApplication : BaseApplication() {

    override fun initModuleApp(application: Application) {
        super.initModuleApp(application)
        // Must run before any ShareAction is started.
        UMShareAPI.init(application, UMENG_APP_KEY)
    }

    private companion object {
        const val UMENG_APP_KEY = "YOUR_UMENG_APP_KEY"
    }
}
