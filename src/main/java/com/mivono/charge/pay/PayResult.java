/*
 * Parses a payment SDK's raw result string into its status, result and memo fields, all inside the
 * constructor. The getters only read what it stored, and each field stays null when it is absent
 * or when the input is null or empty.
 */
package com.mivono.charge.pay;

/**
 * The result string that Alipay's PayTask.pay returns, split into its fields. The string reads
 * resultStatus={9000};result={...};memo={...}, in any order; a field that is missing stays null.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (rawResult == null || rawResult.length() == 0) {
            return;
        }
        // result holds JSON that may contain ';' and '}', so a field ends only where the next
        // "key={" begins.
        String[] resultParams = rawResult.split(";(?=(resultStatus|result|memo)=\\{)");
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus={")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result={")) {
                result = getValue(resultParam, "result");
            } else if (resultParam.startsWith("memo={")) {
                memo = getValue(resultParam, "memo");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        // Takes the text between the key's "={" and the last '}', so braces inside JSON are kept;
        // "memo={}" gives "".
        return content.substring(prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
