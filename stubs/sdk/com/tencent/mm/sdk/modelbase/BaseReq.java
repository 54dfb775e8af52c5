// Stand-in for the WeChat SDK, which can't be had here: the base of requests to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
