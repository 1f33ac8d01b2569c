// Billing stand-in for the WeChat Open SDK (response); the stand-in always answers unpaid (errCode -2).
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
}
