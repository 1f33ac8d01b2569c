/*
 * ImagePicker drives this listener: onFinish gets the same list passed to onSuccess, or an empty
 * list, never null, otherwise.
 */
package com.gardalix.imagepicker.callback;

import com.gardalix.imagepicker.bean.ImageInfo;

import java.util.List;

/**
 * 选图回调：onStart；然后 onSuccess / onCancel / onError 之一；最后 onFinish（取消或出错时列表为空）。
 */
public interface IHandlerCallBack {
    void onStart();

    void onSuccess(List<ImageInfo> photoList);

    void onCancel();

    void onFinish(List<ImageInfo> photoList);

    void onError();
}
