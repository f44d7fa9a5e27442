/*
 * Splits a raw pay result string into its resultStatus, memo and result parts by scanning
 * key={value} pairs from left to right in the constructor. Keys other than these three are
 * skipped, and a repeated key keeps its last value. toString writes the three parts back in the
 * same form, so a null or empty input prints as three empty braces.
 */
package com.brareto.core.server.pay;

import android.text.TextUtils;

/**
 * The Alipay result string, read as {@code resultStatus={9000};memo={...};result={...}}.
 * A part that is absent reads as an empty string.
 */
public class PayResult {

    private String resultStatus = "";
    private String result = "";
    private String memo = "";

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // start marks where the next key begins; each pass moves it past the "};" that closed the
        // previous value.
        int start = 0;
        while (start < rawResult.length()) {
            int equals = rawResult.indexOf("={", start);
            if (equals < 0) {
                break;
            }
            // Trimming lets a key follow the separator with spaces. Example: for
            // "resultStatus={9000};memo={}", the first pass finds "={" at 12, so the key is
            // "resultStatus" and the value runs from 14 to the "};" at 18, giving "9000"; start
            // then becomes 20.
            String key = rawResult.substring(start, equals).trim();
            int valueStart = equals + 2;
            // A value may hold ';' itself, so it runs to the next "};" (or the last '}').
            int valueEnd = rawResult.indexOf("};", valueStart);
            int next;
            // With no "};" left, this is the last pair. Its value ends at the last '}', or at the
            // end of the string if that '}' lies before the value, and the loop then stops.
            if (valueEnd < 0) {
                valueEnd = rawResult.lastIndexOf('}');
                if (valueEnd < valueStart) {
                    valueEnd = rawResult.length();
                }
                next = rawResult.length();
            } else {
                next = valueEnd + 2;
            }
            String value = rawResult.substring(valueStart, valueEnd);
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("result".equals(key)) {
                result = value;
            } else if ("memo".equals(key)) {
                memo = value;
            }
            start = next;
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
