/*
 * Adds no members of its own to BaseModel while declaring it implements IUpdatePhone2Model.
 */
package top.garsanex.www.mvp.model

import com.gardalix.base.mvp.base.BaseModel

import top.garsanex.www.mvp.model.imodel.IUpdatePhone2Model

class UpdatePhone2Model : BaseModel(),IUpdatePhone2Model{
}
