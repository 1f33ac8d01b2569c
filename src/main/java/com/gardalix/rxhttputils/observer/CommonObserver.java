/*
 * Base RxJava observer that passes each emitted value to onSuccess and turns any error into a
 * short message for onFailure. Subscription and completion are ignored, so disposal is up to the
 * caller.
 */
package com.gardalix.rxhttputils.observer;

import java.io.IOException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * 把 onNext 交给 onSuccess，把错误转成提示文字交给 onFailure。
 */
public abstract class CommonObserver<T> implements Observer<T> {

    public static final String NETWORK_FAILURE = "网络连接失败，请检查网络后重试";

    protected abstract void onSuccess(T t);

    protected abstract void onFailure(String errorMsg);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onFailure(messageOf(e));
    }

    @Override
    public void onComplete() {
    }

    /**
     * HttpException -> "HTTP 404"；网络（IO）错误 -> NETWORK_FAILURE；其他 -> 异常信息。
     */
    static String messageOf(Throwable e) {
        if (e instanceof HttpException) {
            // Only the status code is shown, e.g. a 404 response gives "HTTP 404".
            return "HTTP " + ((HttpException) e).code();
        }
        if (e instanceof IOException) {
            // Checked after HttpException; timeouts and unreachable hosts are IOExceptions and
            // share this one message.
            return NETWORK_FAILURE;
        }
        String message = e.getMessage();
        // Falls back to the class name, e.g. "NullPointerException" when there is no message.
        return message != null ? message : e.getClass().getSimpleName();
    }
}
