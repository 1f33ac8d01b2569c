/*
 * Checks, and if needed requests, a set of runtime permissions for one activity and reports
 * through a Callback. execute calls nonExecution when all of them are already granted. Otherwise
 * it registers a one-off launcher on the activity's result registry, under a key from a shared
 * counter, launches the system request and maps the answer to success or failure.
 */
package com.gardalix.androidpermission

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.gardalix.androidpermission.callback.Callback
import java.util.concurrent.atomic.AtomicInteger

/**
 * 运行时权限申请，通过 AndroidPermission.Buidler 创建：
 * 权限都已授予时回调 nonExecution；否则向系统申请，结果回调 success / failure。
 * 申请需要 androidx 的 ComponentActivity（AppCompatActivity 即可），否则回调 failure。
 */
class AndroidPermission private constructor(
    private val activity: Activity?,
    private val permissions: Array<String>,
    private val callback: Callback?
) {

    /** 全部权限都已授予时为 true。 */
    fun checkPermission(): Boolean {
        // With no activity the check reports false even for an empty permission list, so execute
        // goes on to call failure with null.
        val context = activity ?: return false
        return permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    fun execute() {
        if (checkPermission()) {
            callback?.nonExecution(activity)
            return
        }
        val owner = activity as? ComponentActivity
        if (owner == null || owner.isFinishing) {
            callback?.failure(activity)
            return
        }
        // Declared before register so the result lambda can capture it and unregister once a
        // result arrives; registering without a lifecycle owner leaves removal to this code.
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = owner.activityResultRegistry.register(
            "com.gardalix.androidpermission#" + requests.incrementAndGet(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            // A permission missing from the result map counts as denied, since null is not true.
            if (permissions.all { result[it] == true }) callback?.success(activity) else callback?.failure(activity)
        }
        launcher.launch(permissions)
    }

    class Buidler {
        private var activity: Activity? = null
        private var permissions: Array<out String> = emptyArray()
        private var callback: Callback? = null

        fun with(activity: Activity?): Buidler = apply { this.activity = activity }

        fun permission(vararg permissions: String): Buidler = apply { this.permissions = permissions }

        fun callback(cb: Callback): Buidler = apply { callback = cb }

        /**
         * The spread copies the stored vararg array into a new Array<String> that this instance
         * keeps.
         */
        fun build(): AndroidPermission = AndroidPermission(activity, arrayOf(*permissions), callback)
    }

    private companion object {
        val requests = AtomicInteger()
    }
}
