/*
 * Static account helpers; here only the password hashing used by the account requests.
 */
package com.brareto.core.server.account;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 账号相关的公共方法
 */
public class AccountManager {

    /**
     * Passwords are never sent or stored in plain text: this gives the lower-case hex MD5 of the
     * UTF-8 bytes.
     */
    public static String md5Password(String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0 to 255 and %02x pads it to two digits, so
                // byte 0x0a gives "0a" and the 16-byte digest always gives 32 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
