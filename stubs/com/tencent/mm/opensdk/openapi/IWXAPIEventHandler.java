// Billing stand-in for the WeChat Open SDK: receives the answer to a request, which the stand-in always gives as unpaid (errCode -2).
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
