// Billing stand-in for the WeChat Open SDK (request base class): the stand-in always answers unpaid.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
