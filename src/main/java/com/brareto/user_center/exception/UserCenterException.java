/*
 * Unchecked exception for user-center errors, built from a message, a printf-style format with
 * arguments, a cause, or a message and cause; toString prints only the message.
 */
package com.brareto.user_center.exception;

public class UserCenterException extends RuntimeException {

    static final long serialVersionUID = 1L;

    public UserCenterException() {
    }

    public UserCenterException(String message) {
        super(message);
    }

    public UserCenterException(String format, Object... args) {
        this(String.format(format, args));
    }

    public UserCenterException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public UserCenterException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
