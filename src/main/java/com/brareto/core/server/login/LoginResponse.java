/*
 * Plain bean filled through setters. NewAccountManager.login reads the account and auto-login
 * token from it to save the account, and newUser stays false unless set.
 */
package com.brareto.core.server.login;

/**
 * A successful login as the account requests report it.
 */
public class LoginResponse {

    private String unionUserAccount;
    private String authorizeCode;
    private String userShowName;
    private String autoLoginToken;
    /**
     * false by default, so a response that never sets it reads as an existing user.
     */
    private boolean newUser;

    public String getUnionUserAccount() {
        return unionUserAccount;
    }

    public void setUnionUserAccount(String unionUserAccount) {
        this.unionUserAccount = unionUserAccount;
    }

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public void setAuthorizeCode(String authorizeCode) {
        this.authorizeCode = authorizeCode;
    }

    public String getUserShowName() {
        return userShowName;
    }

    public void setUserShowName(String userShowName) {
        this.userShowName = userShowName;
    }

    public String getAutoLoginToken() {
        return autoLoginToken;
    }

    public void setAutoLoginToken(String autoLoginToken) {
        this.autoLoginToken = autoLoginToken;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    @Override
    public String toString() {
        // authorizeCode and autoLoginToken are left out, so logging the object does not print
        // them.
        return "LoginResponse{unionUserAccount=" + unionUserAccount + ", userShowName=" + userShowName
                + ", newUser=" + newUser + "}";
    }
}
