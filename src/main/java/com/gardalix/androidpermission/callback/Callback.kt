package com.gardalix.androidpermission.callback

import android.app.Activity

/**
 * 权限申请结果。
 */
interface Callback {
    /** 用户授予了全部权限。 */
    fun success(permissionActivity: Activity?)

    /** 至少一项权限被拒绝（或无法申请）。 */
    fun failure(permissionActivity: Activity?)

    /** 不需要申请：权限都已授予。 */
    fun nonExecution(permissionActivity: Activity?)
}
