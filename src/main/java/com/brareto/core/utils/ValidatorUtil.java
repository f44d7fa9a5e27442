/*
 * Checks phone numbers, account names and passwords against fixed patterns, and returns false for
 * null.
 */
package com.brareto.core.utils;

import java.util.regex.Pattern;

/**
 * Input rules behind the screens' messages "请输入正确的手机号", "账号不符合要求" and
 * "密码不符合要求".
 */
public class ValidatorUtil {

    /**
     * Mainland mobile number: 11 digits starting with 1 and a second digit 3-9.
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Account: 6-20 letters or digits, the characters the register screen lets the user type; a
     * phone number is an account too.
     */
    private static final Pattern USER_NAME = Pattern.compile("^[A-Za-z0-9]{6,20}$");

    /**
     * Password: 6-20 printable ASCII characters without spaces.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,20}$");

    /**
     * matches() requires the whole string to fit the pattern. For example, "13800138000" passes,
     * while "12800138000" fails on its second digit and a 12-digit number fails on length.
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE_NUMBER.matcher(phone).matches();
    }

    public static boolean validateUserName(String userName) {
        return userName != null && USER_NAME.matcher(userName).matches();
    }

    public static boolean validatePassword(String password) {
        // A space (0x20) falls below 0x21 and any non-ASCII character falls above 0x7E, so both
        // fail; so does any password of 21 or more characters.
        return password != null && PASSWORD.matcher(password).matches();
    }
}
