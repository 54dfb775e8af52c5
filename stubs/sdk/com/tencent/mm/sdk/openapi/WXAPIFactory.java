// Stand-in for the WeChat SDK, which can't be had here: there is no WeChat app, so registering fails and sendReq
// sends nothing and answers false, i.e. nothing is paid, whatever key, setting or date.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
