// Billing stand-in for the Alipay SDK's PayTask: it always answers unpaid (resultStatus 6001, user cancelled); only a test may set PayTask.provider.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Test hook, unset by default: answers payV2 in place of the stand-in. */
    public interface Provider {
        Map<String, String> pay(String orderInfo);
    }

    public static volatile Provider provider;

    public PayTask(Activity activity) {
    }

    /** Blocks like the real SDK (call it off the main thread); returns resultStatus, memo and result. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Provider p = provider;
        if (p != null) return p.pay(orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消");
        result.put("result", "");
        return result;
    }
}
