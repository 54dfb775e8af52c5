/*
 * A Robolectric shadow of PayTask whose payV2 returns a fixed paid result while the static paid
 * flag is set, and otherwise runs the real payV2.
 */
package com.valsavik.steven.unizao;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.Map;

/** Test code only: while a test sets `paid`, the Alipay stand-in answers paid (9000); otherwise it answers as it does. */
@Implements(PayTask.class)
public class PaidPayTask {
    /**
     * Static, so every PayTask instance and every later test sees it; a test that sets it must
     * clear it again itself.
     */
    static boolean paid;

    @RealObject
    private PayTask real;

    @Implementation
    protected Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        if (!paid) {
            // Shadow.directlyOn runs PayTask's own payV2 and skips this shadow, so the call does
            // not come back here.
            return Shadow.directlyOn(real, PayTask.class, "payV2",
                    ClassParameter.from(String.class, orderInfo), ClassParameter.from(boolean.class, showPayLoading));
        }
        // A new map is built on every call, so callers may change it without affecting later
        // calls.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        result.put("result", "");
        return result;
    }
}
