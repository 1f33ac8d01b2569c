/*
 * Keeps a static reference to the running application and a static list of live activities,
 * guarded by locking on the list itself and filled by lifecycle callbacks registered in onCreate.
 * getInstance is null until onCreate runs. getActivitiesByApplication hands out a copy, so callers
 * can iterate it while activities come and go.
 */
package com.gardalix.base.base

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Application 基类：保存实例（onCreate 中，而不是构造时），记录存活的 Activity（最早的在前），
 * 并在 onCreate 中调用 initModuleApp 初始化各模块。
 */
open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        sInstance = this
        // The list is static and outlives any one instance; clearing it here makes each onCreate
        // start from an empty list.
        synchronized(activities) { activities.clear() }
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Appended in creation order, which keeps the oldest activity first.
                synchronized(activities) { activities.add(activity) }
            }

            override fun onActivityDestroyed(activity: Activity) {
                synchronized(activities) { activities.remove(activity) }
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
        // Runs after the callbacks are registered and the instance is stored.
        initModuleApp(this)
    }

    /**
     * 模块初始化；只能使用参数 application（也会在手动创建的实例上调用）。
     */
    open fun initModuleApp(application: Application) {}

    companion object {
        private var sInstance: BaseApplication? = null
        private val activities = ArrayList<Activity>()

        fun getInstance(): BaseApplication? = sInstance

        /**
         * 当前存活的 Activity 的副本，最早创建的在前。
         */
        fun getActivitiesByApplication(): List<Activity?>? = synchronized(activities) { ArrayList(activities) }
    }
}
