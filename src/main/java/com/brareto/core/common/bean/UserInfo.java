/*
 * Mutable holder for one account and its login flags; UserDao.findAllByTimeOrder fills the
 * account, password and token from saved rows, and the flag and page fields are left for callers
 * to set.
 */
package com.brareto.core.common.bean;

/**
 * A saved or entered account: name, md5 password, auto-login token and the login flags the
 * account requests carry.
 */
public class UserInfo {

    /**
     * Values meant for the String flag fields isFirstIn and isAuto.
     */
    public static final String TRUE = "1";
    public static final String FALSE = "0";

    /**
     * 页面来源：登录 / 注册
     */
    public static final String IS_FROM_PAGE_LOGIN = "login";
    public static final String IS_FROM_PAGE_REGISTER = "register";

    private String userAccount;
    /**
     * UserDao saves it as given, storing null as "", and reads it back unchanged.
     */
    private String password;
    private String autoToken;
    private String isFirstIn;
    private String isAuto;
    /**
     * Meant to hold IS_FROM_PAGE_LOGIN or IS_FROM_PAGE_REGISTER; nothing here enforces that.
     */
    private String pageTag;

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAutoToken() {
        return autoToken;
    }

    public void setAutoToken(String autoToken) {
        this.autoToken = autoToken;
    }

    public String getIsFirstIn() {
        return isFirstIn;
    }

    public void setIsFirstIn(String isFirstIn) {
        this.isFirstIn = isFirstIn;
    }

    public String getIsAuto() {
        return isAuto;
    }

    public void setIsAuto(String isAuto) {
        this.isAuto = isAuto;
    }

    public String getPageTag() {
        return pageTag;
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }
}
