/*
 * A single shared confirm handler for popups whose onConfirm runs no code.
 */
package top.garsanex.www.fragment

import com.lxj.xpopup.interfaces.OnConfirmListener

internal object MyInviteConfirmListener : OnConfirmListener {
    override fun onConfirm() {
    }
}
