/*
 * Reads an authorization result map: resultStatus is copied directly, while resultCode and
 * authCode come from the "result" string.
 */
package com.peltera.CaringStar.Util;

import java.util.Map;

/**
 * 支付宝授权结果, result形如 key=value&key=value
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        // Without "result", only resultStatus is set and both codes stay null.
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            // The limit of 2 keeps any further "=" inside the value.
            String[] keyValue = pair.split("=", 2);
            // A pair with no "=" is skipped.
            if (keyValue.length < 2) {
                continue;
            }
            // Leading quotes or braces and trailing quotes or braces are stripped, so {"abc"}
            // becomes abc.
            String value = removeBrackets ? keyValue[1].replaceAll("^[\"{]+|[\"}]+$", "") : keyValue[1];
            // Other keys are ignored, and a repeated key keeps its last value.
            if (keyValue[0].equals("result_code")) {
                resultCode = value;
            } else if (keyValue[0].equals("auth_code")) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
