/*
 * Shows the activity's progress dialog when the order request is subscribed.
 */
package top.garsanex.www.activity

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class OilingLoadingConsumer(private val activity: OilingOrderActivity) : Consumer<Disposable> {
	override fun accept(disposable: Disposable) {
		activity.showLoadingView()
	}
}
