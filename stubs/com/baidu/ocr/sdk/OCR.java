// Stand-in for Baidu OCR (com.baidu.ocr): the recognition service is not reachable here; the token step succeeds, recognition reports an OCRError.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;

public class OCR {
    private static final OCR INSTANCE = new OCR();

    public static OCR getInstance(Context context) {
        return INSTANCE;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onResult(new AccessToken()));
    }

    public void recognizeVehicleLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onError(new OCRError("此环境不支持行驶证识别")));
    }

    public void release() {
    }
}
