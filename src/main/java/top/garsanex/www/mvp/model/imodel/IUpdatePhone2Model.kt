/*
 * Declares an empty model contract whose only content is the IModel supertype.
 */
package top.garsanex.www.mvp.model.imodel

import com.gardalix.base.mvp.base.IModel

interface IUpdatePhone2Model : IModel {
}
