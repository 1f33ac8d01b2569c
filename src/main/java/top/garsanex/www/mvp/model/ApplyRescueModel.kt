package top.garsanex.www.mvp.model

import com.gardalix.base.mvp.base.BaseModel

import top.garsanex.www.mvp.model.imodel.IApplyRescueModel

/**
 * ================================================
 * 救援申请 Model 层，实现 {@link IApplyRescueModel}
 */
class ApplyRescueModel : BaseModel(), IApplyRescueModel
