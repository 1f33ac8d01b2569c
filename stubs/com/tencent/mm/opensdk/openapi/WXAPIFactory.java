// Billing stand-in for the WeChat Open SDK's WXAPIFactory: its IWXAPI always answers unpaid (errCode -2); only a test may set WXAPIFactory.provider.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class WXAPIFactory {

    /** Test hook, unset by default: gives the errCode of the answer in place of the stand-in. */
    public interface Provider {
        int errCode(BaseReq req);
    }

    public static volatile Provider provider;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private IWXAPIEventHandler handler;

            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Provider p = provider;
                BaseResp resp = new BaseResp();
                resp.errCode = p != null ? p.errCode(req) : BaseResp.ErrCode.ERR_USER_CANCEL;
                IWXAPIEventHandler h = handler;
                if (h != null) new Handler(Looper.getMainLooper()).post(() -> h.onResp(resp));
                return true;
            }

            @Override
            public void setEventHandler(IWXAPIEventHandler h) {
                handler = h;
            }
        };
    }
}
