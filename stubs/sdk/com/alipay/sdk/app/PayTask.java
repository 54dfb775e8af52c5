// Stand-in for the Alipay SDK's PayTask, which can't be had here: it never pays; payV2 answers resultStatus 4000
// (payment failed). Only test code may set paidForTests (from a test in this package or by reflection) to have it
// answer 9000; the app never sets it, and no key, setting or date does.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    static boolean paidForTests;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paidForTests ? "9000" : "4000");
        result.put("result", "");
        result.put("memo", paidForTests ? "" : "订单支付失败");
        return result;
    }
}
