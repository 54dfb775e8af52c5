// Stand-in for the WeChat SDK, which can't be had here: there is no WeChat app, so registering fails and sendReq
// sends nothing and answers false, i.e. nothing is paid. Only test code may set paidForTests (from a test in this
// package or by reflection) to have sendReq answer true; the app never sets it, and no key, setting or date does.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    static boolean paidForTests;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return paidForTests;
            }
        };
    }
}
