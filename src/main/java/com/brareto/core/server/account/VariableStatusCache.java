/*
 * One shared instance holds what the user typed and toggled on four screens (account login, SMS
 * login, account register and SMS register), so switching screens keeps those fields. The
 * constructor runs clear(), so all start values live in one place. needUploadPayInit is a separate
 * static flag that clear() does not reset.
 */
package com.brareto.core.server.account;

/**
 * Input state carried between the account and SMS screens while the user switches between them;
 * clear() returns everything to its start values.
 */
public class VariableStatusCache {

    /**
     * The user center preloads the recharge page once; its first "sdk_recharge_init" is not
     * recorded.
     */
    public static boolean needUploadPayInit = true;

    /**
     * Used only for loginAgreeChecked; the other check states are plain booleans.
     */
    public enum CheckEnum {
        CHECKED, UNCHECKED
    }

    private static VariableStatusCache sInstance;

    // 账号登录
    private String loginAccount;
    /**
     * Plain text as typed; nothing in this class hashes it.
     */
    private String loginPsd;
    private CheckEnum loginAgreeChecked;
    private boolean loginPsdShowed;
    private boolean canShowPsd;
    private boolean registerEnterVisible;

    // 短信登录
    private String phoneLoginNum;
    /**
     * Kept apart from the register pair, so the two SMS screens never share a number or code.
     */
    private String phoneLoginSms;

    // 账号注册
    private String registerAccount;
    private String registerPsd;
    private boolean registerPsdShowed;
    private boolean portrolCheck;

    // 短信注册
    private String phoneRegisterNum;
    private String phoneRegisterSms;
    private boolean smsPortrolCheck;

    private VariableStatusCache() {
        // Any new field needs its start value in clear(), or it keeps Java's default (null or
        // false) even after a clear.
        clear();
    }

    /**
     * synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized VariableStatusCache getInstance() {
        if (sInstance == null) {
            sInstance = new VariableStatusCache();
        }
        return sInstance;
    }

    /**
     * Login starts with its password hidden and loginAgreeChecked UNCHECKED. Account register
     * starts with its password shown, portrolCheck and smsPortrolCheck start true, and canShowPsd
     * starts true. Strings start as "" rather than null, so getters return non-null text until a
     * setter stores null.
     */
    public void clear() {
        loginAccount = "";
        loginPsd = "";
        loginAgreeChecked = CheckEnum.UNCHECKED;
        loginPsdShowed = false;
        canShowPsd = true;
        registerEnterVisible = false;

        phoneLoginNum = "";
        phoneLoginSms = "";

        registerAccount = "";
        registerPsd = "";
        registerPsdShowed = true;
        portrolCheck = true;

        phoneRegisterNum = "";
        phoneRegisterSms = "";
        smsPortrolCheck = true;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getLoginPsd() {
        return loginPsd;
    }

    public void setLoginPsd(String loginPsd) {
        this.loginPsd = loginPsd;
    }

    public void setLoginAgreeChecked(CheckEnum loginAgreeChecked) {
        this.loginAgreeChecked = loginAgreeChecked;
    }

    public boolean isLoginPsdShowed() {
        return loginPsdShowed;
    }

    public void setLoginPsdShowed(boolean loginPsdShowed) {
        this.loginPsdShowed = loginPsdShowed;
    }

    public boolean canShowPsd() {
        return canShowPsd;
    }

    public void setCanShowPsd(boolean canShowPsd) {
        this.canShowPsd = canShowPsd;
    }

    public void setRegisterEnterVisible(boolean registerEnterVisible) {
        this.registerEnterVisible = registerEnterVisible;
    }

    public String getPhoneLoginNum() {
        return phoneLoginNum;
    }

    public void setPhoneLoginNum(String phoneLoginNum) {
        this.phoneLoginNum = phoneLoginNum;
    }

    public String getPhoneLoginSms() {
        return phoneLoginSms;
    }

    public void setPhoneLoginSms(String phoneLoginSms) {
        this.phoneLoginSms = phoneLoginSms;
    }

    public String getRegisterAccount() {
        return registerAccount;
    }

    public void setRegisterAccount(String registerAccount) {
        this.registerAccount = registerAccount;
    }

    public String getRegisterPsd() {
        return registerPsd;
    }

    public void setRegisterPsd(String registerPsd) {
        this.registerPsd = registerPsd;
    }

    public boolean isRegisterPsdShowed() {
        return registerPsdShowed;
    }

    public void setRegisterPsdShowed(boolean registerPsdShowed) {
        this.registerPsdShowed = registerPsdShowed;
    }

    public boolean isPortrolCheck() {
        return portrolCheck;
    }

    public void setPortrolCheck(boolean portrolCheck) {
        this.portrolCheck = portrolCheck;
    }

    /**
     * True while no register account is cached, so the register screen fills in a random one;
     * an account kept from the SMS screen stays.
     */
    public boolean getAutoAccount() {
        // null is treated like "", since setRegisterAccount accepts either. For example, after
        // setRegisterAccount("abc") this is false, and after clear() it is true again.
        return registerAccount == null || registerAccount.isEmpty();
    }

    public String getPhoneRegisterNum() {
        return phoneRegisterNum;
    }

    public void setPhoneRegisterNum(String phoneRegisterNum) {
        this.phoneRegisterNum = phoneRegisterNum;
    }

    public String getPhoneRegisterSms() {
        return phoneRegisterSms;
    }

    public void setPhoneRegisterSms(String phoneRegisterSms) {
        this.phoneRegisterSms = phoneRegisterSms;
    }

    public boolean isSmsPortrolCheck() {
        return smsPortrolCheck;
    }

    public void setSmsPortrolCheck(boolean smsPortrolCheck) {
        this.smsPortrolCheck = smsPortrolCheck;
    }
}
