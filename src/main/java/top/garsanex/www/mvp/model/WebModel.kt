package top.garsanex.www.mvp.model

import com.gardalix.base.mvp.base.BaseModel

import top.garsanex.www.mvp.model.imodel.IWebModel

/**
 * ================================================
 * 网页 Model 层，实现 {@link IWebModel}
 */
class WebModel : BaseModel(), IWebModel
