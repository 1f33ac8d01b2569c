/*
 * Hides the activity's progress dialog once the order request ends.
 */
package top.garsanex.www.activity

import io.reactivex.functions.Action

internal class OilingOrderAction(private val activity: OilingOrderActivity) : Action {
    override fun run() {
        activity.dismissLoadingView()
    }
}
