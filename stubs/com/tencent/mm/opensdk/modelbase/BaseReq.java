// Billing stand-in for the WeChat Open SDK (request base class); the stand-in never pays.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
