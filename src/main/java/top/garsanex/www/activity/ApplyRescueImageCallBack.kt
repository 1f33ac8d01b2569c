/*
 * Image-picker callback that, when picking finishes, adds the chosen items to the
 * ApplyRescueActivity's data list and refreshes its adapter. The other stages only call the base
 * class.
 */
package top.garsanex.www.activity

import com.gardalix.base.utils.FileUtils
import com.gardalix.imagepicker.bean.ImageInfo
import com.gardalix.imagepicker.callback.HandlerCallBack

class ApplyRescueImageCallBack(private val activity: ApplyRescueActivity) : HandlerCallBack() {
    override fun onStart() {
        super.onStart()

    }

    override fun onSuccess(photoList: List<ImageInfo>) {
        super.onSuccess(photoList)

    }

    override fun onCancel() {
        super.onCancel()

    }

    override fun onFinish(photoList: List<ImageInfo>) {
        super.onFinish(photoList)
        if (photoList.isNotEmpty()) {
            for (info in photoList) {
                // A video anywhere in the batch limits the adapter to one selectable item. A batch
                // of images only leaves the limit unchanged.
                if (FileUtils.isVideoFile(info.path)) {
                    activity.publishAdapter?.setMaxSelectable(1)
                }
            }
        }
        activity.data?.addAll(photoList)
        activity.publishAdapter?.notifyDataSetChanged()
    }

    override fun onError() {
        super.onError()

    }
}
