/*
 * Declares a view contract that is a plain IView with nothing added.
 */
package top.garsanex.www.mvp.view

import com.gardalix.base.mvp.base.IView

interface IOrderDetailRefuelView : IView {

}
