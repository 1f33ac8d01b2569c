// Billing stand-in for the WeChat Open SDK's IWXAPI: it always answers unpaid (errCode -2, cancelled).
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Sends the request; the answer goes to the handler set with setEventHandler, on the main thread. */
    boolean sendReq(BaseReq req);

    /** Stand-in only: where the real SDK answers through WXPayEntryActivity, this handler gets the answer. */
    void setEventHandler(IWXAPIEventHandler handler);
}
