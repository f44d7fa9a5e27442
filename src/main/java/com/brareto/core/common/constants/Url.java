/*
 * Collects every server endpoint the SDK calls as string constants, one group for the auth server
 * and one for the pay server. Most entries are built by appending a path to a shared base
 * constant, so changing a base moves every endpoint built on it. All of them are compile-time
 * constants, which Java inlines into the classes that use them. Code that reads them must
 * therefore be recompiled after any change here.
 */
package com.brareto.core.common.constants;

/**
 * 路径配置文件
 */

public class Url {
    //***** 正式服务器 begin *********
    public static final String LOGIN_URL = "https://auth.gamesdk.example/v1/authorize";
    /**
     * Written out in full rather than built from OAUTH_BASE_URL_HTTP, so it does not follow a
     * change to that base.
     */
    public static final String REGISTER_URL = "https://auth.gamesdk.example/v1/register";
    public static final String ACTIVATE_URL = "https://auth.gamesdk.example/v1/activeAccept";
    /**
     * Base for the older auth endpoints below, REQUEST_SMS_CODE_URL through GET_NOTICE_INFO.
     */
    public static final String OAUTH_BASE_URL_HTTP = "https://auth.gamesdk.example/v1";
    /**
     * Base for the OauthNew endpoints. It holds the same value as OAUTH_BASE_URL_HTTP, so the two
     * groups can be pointed at different hosts independently.
     */
    public static final String OAUTH_BASE_URL_HTTP_V1 = "https://auth.gamesdk.example/v1";

    /**
     * Lives on the pay host but is spelled out in full, so it ignores PAY_BASE_URL_HTTPS.
     */
    public static final String QUERY_ORDER_PAY_STATUS_URL = "https://pay.gamesdk.example/v1/PayNew/queryOrderPayStatus";
    //***** 支付服务器 ***********
    public static final String PAY_BASE_URL_HTTPS = "https://pay.gamesdk.example/v1";
    /**
     * Resolves to the pay base followed by /order. REQUEST_ORDER_NEW adds /PayNew/order to the
     * same base.
     */
    public static final String REQUEST_ORDER = PAY_BASE_URL_HTTPS + "/order";
    public static final String REQUEST_ORDER_NEW = PAY_BASE_URL_HTTPS + "/PayNew/order";
    public static final String SHOW_PAY_UI = PAY_BASE_URL_HTTPS + "/android/paymentUI";
    public static final String WECHAT_OR_MINIPAY = PAY_BASE_URL_HTTPS + "/PayNew/paymentsStatus";
    //******* 登录服务器 ******
    /**
     * 请求短信验证码
     */
    public static final String REQUEST_SMS_CODE_URL = OAUTH_BASE_URL_HTTP + "/verifyCode";
    /**
     * 检查手机验证码
     */
    public static final String CHECK_SMS_CODE_URL = OAUTH_BASE_URL_HTTP + "/?";
    /**
     * 随机生成账号密码
     */
    public static final String GET_REGISTER_INFO_URL = OAUTH_BASE_URL_HTTP + "/randomAccountPw";
    /***
     * 重置密码
     */
    public static final String RESET_PASSWORD_URL = OAUTH_BASE_URL_HTTP + "/resetPassword";
    /**
     * 忘记密码
     */
    public static final String FORGET_PASSWORD_URL = OAUTH_BASE_URL_HTTP + "/forgetPassword";
    /**
     * 数据统计
     */
    public static final String DATA_ANALYSIS_URL = OAUTH_BASE_URL_HTTP + "/getClickData";
    /**
     * 查询是否绑定手机号
     */
    public static final String CHECK_BIND_TEL_URL = OAUTH_BASE_URL_HTTP + "/checkTelBind";
    /***
     * 绑定手机号
     */
    public static final String BIND_TEL_URL = OAUTH_BASE_URL_HTTP + "/bindTel";
    /***
     * 退出推送
     */
    public static final String GET_EXIT_PUSH = OAUTH_BASE_URL_HTTP + "/PackCenterSDK/getExitPush";
    /***
     * 事件公告
     */
    public static final String GET_NOTICE_INFO = OAUTH_BASE_URL_HTTP + "/PackCenterSDK/getEventNotice";
    /**
     * 登录
     */
    public static final String OAUTH_NEW_LOGIN_URL = OAUTH_BASE_URL_HTTP_V1 + "/OauthNew/clientAuthorize";
    /**
     * 注册
     */
    public static final String OAUTH_REGISTER = OAUTH_BASE_URL_HTTP_V1 + "/OauthNew/register";
    /**
     * Each OauthNew entry is OAUTH_BASE_URL_HTTP_V1 plus /OauthNew/ plus the action name.
     */
    public static final String OAUTH_VERIFY_PHONE_URL = OAUTH_BASE_URL_HTTP_V1 + "/OauthNew/askWeatherShowUserExisted";
    public static final String OAUTH_GET_VERIFY_CODE = OAUTH_BASE_URL_HTTP_V1 + "/OauthNew/verifyCode";
    public static final String OAUTH_REGIST_LOGIN_VERIFY_CODE = OAUTH_BASE_URL_HTTP_V1 + "/OauthNew/registerOrLoginByVerifyCode";
    public static final String OAUTH_LOGIN_SMS_NEW_URL = OAUTH_BASE_URL_HTTP_V1 + "/OauthNew/registerOrLoginByTelAndVerifyCode";
    public static final String OAUTH_REGIST_BY_PASSWORD = OAUTH_BASE_URL_HTTP_V1 + "/OauthNew/registerByPassword";
    public static final String OAUTH_FORGET_PASSWORD = OAUTH_BASE_URL_HTTP_V1 + "/OauthNew/forgetPassword";
    public static final String OAUTH_RANDOM_ACCOUNT_PSD = OAUTH_BASE_URL_HTTP_V1 + "/OauthNew/randomAccountPw";
    public static final String OAUTH_GET_QR_CODE_URL = OAUTH_BASE_URL_HTTP_V1 + "/OauthNew/getAndroidDownloadQrCode";
    /**
     * This and OAUTH_CHECK_BIND_TEL are the OauthNew counterparts of BIND_TEL_URL and
     * CHECK_BIND_TEL_URL above, which use the older base.
     */
    public static final String OAUTH_BIND_TEL = OAUTH_BASE_URL_HTTP_V1 + "/OauthNew/bindTel";
    public static final String OAUTH_CHECK_BIND_TEL = OAUTH_BASE_URL_HTTP_V1 + "/OauthNew/askWeatherShowBindTel";

    /**
     * Carries a from=android query parameter and is written in full, so it follows neither base
     * constant.
     */
    public static final String ADDICATION_WEB_URL = "https://auth.gamesdk.example/v1/userCenter/addictionUI?from=android";
    public static final String ANTI_ADDICTION_FOR_PAY = "https://auth.gamesdk.example/v1/userCenter/antiAddictionForPay";

    /**
     * Also written out in full on the auth host.
     */
    public static final String GET_FLOATING_TAB_INFO = "https://auth.gamesdk.example/v1/userCenter/getFloatingTabInfo";
}
