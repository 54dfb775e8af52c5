/*
 * Copies two entries out of the pay result map into fields.
 */
package com.valsavik.steven.unizao.entities;

import java.util.Map;

/**
 * Alipay pay result: the Map that PayTask.payV2 returns.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A missing key leaves its field null; a null map throws NullPointerException here.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
