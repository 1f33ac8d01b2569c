/*
 * Declares a model contract extending IModel that adds no members.
 */
package top.garsanex.www.mvp.model.imodel

import com.gardalix.base.mvp.base.IModel

interface IAboutModel : IModel {
}
