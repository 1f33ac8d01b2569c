/*
 * Adapter with empty bodies for all five IHandlerCallBack methods, so a caller subclasses it and
 * overrides only the events it needs, such as onSuccess.
 */
package com.gardalix.imagepicker.callback;

import com.gardalix.imagepicker.bean.ImageInfo;

import java.util.List;

/**
 * IHandlerCallBack 的空实现，子类只覆盖需要的方法。
 */
public abstract class HandlerCallBack implements IHandlerCallBack {
    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(List<ImageInfo> photoList) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFinish(List<ImageInfo> photoList) {
    }

    @Override
    public void onError() {
    }
}
