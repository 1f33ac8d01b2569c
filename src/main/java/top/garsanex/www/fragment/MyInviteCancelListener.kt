/*
 * Closes the fragment's popup dialog, if one is showing, when the user cancels it.
 */
package top.garsanex.www.fragment

import com.lxj.xpopup.interfaces.OnCancelListener

internal class MyInviteCancelListener(private val fragment: MyInviteFragment) : OnCancelListener {
    override fun onCancel() {
        fragment.dialog?.dismiss()

    }

}
