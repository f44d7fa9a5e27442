/*
 * Stand-in for the SDK's servers (account, pay, user center, notices, pages and the tab web
 * socket). It serves every https/wss host the code names on 127.0.0.1:443 with a certificate made
 * at start for those hosts and handed to the JVM's trust store; the hosts file stubs/hosts points
 * the names here. Orders stay unpaid unless a test marks one paid.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import okhttp3.Protocol;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public final class StandInServer {

    /** Every host the code names (also listed in stubs/hosts). */
    public static final String[] HOSTS = {"auth.gamesdk.example", "authorize.sdk.example",
            "authorize.sdkvendor.example", "authorize.unionsdk.example", "pay.example",
            "pay.gamesdk.example", "sk.sdkvendor.example", "zhifu.unionsdk.example", "localhost"};
    /** Base of the pages this server hands out itself (notices, tabs, exit push). */
    public static final String PAGE_BASE = "https://auth.gamesdk.example/v1/page/";

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGMwTjsDRAwQCgAktgWVJrpF5QAAAABJRU5ErkJggg==";
    /** Requests the SDK signs (ServiceInfo.putSignAndExtraData); the web socket's are signed too. */
    private static final List<String> SIGNED = Arrays.asList("/v1/PackCenterSDK/getEventNotice",
            "/v1/PackCenterSDK/getExitPush", "/v1/verifyCode", "/v1/PayNew/order",
            "/v1/PayNew/paymentsStatus", "/v1/PayNew/queryOrderPayStatus");
    private static final List<String> SMS_TYPES = Arrays.asList("loginOrRegister", "forgetPassword", "bindTel");
    private static StandInServer sShared;

    private final MockWebServer mServer = new MockWebServer();
    private final SecureRandom mRandom = new SecureRandom();

    // State, guarded by this.
    private Map<String, Account> mAccounts;
    private Map<String, String> mTokens;          // token -> account
    private Map<String, String> mCodes;           // phone -> last code
    private Map<String, JsonObject> mOrders;      // order no -> order
    private Map<String, Long> mPlayMillis;        // account -> play time
    private Map<String, Long> mLastPoll;          // account -> last tab poll
    private Map<String, String> mLastBodies;      // path -> last body
    private Map<String, String> mAppKeys;         // union_app_id -> app key
    private Map<String, String> mNextAnswers;     // path -> body for its next request, null = broken answer
    private JsonArray mNotices;
    private JsonArray mTabs;
    private JsonArray mExitPush;
    private boolean mPayLimited;
    private int mAppletPay;
    private String mShareText;

    private static final class Account {
        String md5Password;
        String phone;
        String showName;
    }

    private StandInServer() {
        reset();
    }

    /** Starts the shared server once per JVM (trust store first) and returns it. */
    public static synchronized StandInServer start() throws IOException {
        if (sShared == null) {
            StandInServer server = new StandInServer();
            server.listen();
            sShared = server;
        }
        return sShared;
    }

    /** The shared server, or null before {@link #start()}. */
    public static synchronized StandInServer shared() {
        return sShared;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("StandInServer on 127.0.0.1:443");
        Thread.currentThread().join();
    }

    private void listen() throws IOException {
        HeldCertificate.Builder builder = new HeldCertificate.Builder().commonName("standin");
        for (String host : HOSTS) {
            builder.addSubjectAlternativeName(host);
        }
        HeldCertificate held = builder.build();
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("standin", held.certificate());
            File file = File.createTempFile("standin-trust", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, "standin".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } catch (Exception e) {
            throw new IOException("trust store", e);
        }
        HandshakeCertificates certificates = new HandshakeCertificates.Builder().heldCertificate(held).build();
        mServer.useHttps(certificates.sslSocketFactory(), false);
        mServer.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
        // Listens where the hosts file points the SDK's hosts (127.0.0.1 in stubs/hosts).
        mServer.start(InetAddress.getByName(HOSTS[0]), 443);
    }

    public void shutdown() throws IOException {
        mServer.shutdown();
    }

    // ---------------------------------------------------------------- state a run sets up

    /** Forgets everything: accounts, tokens, codes, orders, notices, tabs and the settings below. */
    public synchronized void reset() {
        mAccounts = new LinkedHashMap<>();
        mTokens = new HashMap<>();
        mCodes = new HashMap<>();
        mOrders = new LinkedHashMap<>();
        mPlayMillis = new HashMap<>();
        mLastPoll = new HashMap<>();
        mLastBodies = new HashMap<>();
        mAppKeys = new HashMap<>();
        mNextAnswers = new HashMap<>();
        mNotices = new JsonArray();
        mTabs = new JsonArray();
        mExitPush = new JsonArray();
        mPayLimited = false;
        mAppletPay = 0;
        mShareText = "";
    }

    /** Adds a notice tab; type 1 gets a jump button. Its pages are served here. */
    public synchronized void setNotice(String text, int type) {
        int n = mNotices.size();
        JsonObject notice = new JsonObject();
        notice.addProperty("type", type);
        notice.addProperty("text", text);
        notice.addProperty("content_url", PAGE_BASE + "notice" + n);
        notice.addProperty("jump_url", PAGE_BASE + "notice" + n + "/jump");
        mNotices.add(notice);
    }


    /** Turns the exit push (one image with a jump page) on or off. */
    public synchronized void setExitPush(boolean on) {
        mExitPush = new JsonArray();
        if (on) {
            JsonObject push = new JsonObject();
            push.addProperty("ad_map_url", PAGE_BASE + "exit.png");
            push.addProperty("ad_jump_url", PAGE_BASE + "exit");
            mExitPush.add(push);
        }
    }

    public synchronized void setPayLimited(boolean limited) {
        mPayLimited = limited;
    }

    /** The share text sent with activation ("" for none). */
    public synchronized void setShareText(String text) {
        mShareText = text == null ? "" : text;
    }

    /** For tests only: marks an order paid, as the pay channel's notice would. */
    public synchronized void setOrderPaidForTest(String orderNo) {
        mOrders.get(orderNo).addProperty("paid", true);
    }

    /** applet_pay of the pay-type query (0 = WeChat app, otherwise mini program). */
    public synchronized void setAppletPay(int appletPay) {
        mAppletPay = appletPay;
    }

    /** Registers an app's key: signed requests of that union_app_id are then checked against it. */
    public synchronized void setAppKey(String unionAppId, String appKey) {
        mAppKeys.put(unionAppId, appKey);
    }

    /** Adds a user-center tab, or replaces the one with the same event. Its page is served here. */
    public synchronized void setTab(String text, String imageName, String event, int tabPoint) {
        JsonObject tab = new JsonObject();
        tab.addProperty("text", text);
        tab.addProperty("url", PAGE_BASE + "tab/" + event);
        tab.addProperty("image_name", imageName);
        tab.addProperty("event", event);
        tab.addProperty("tab_point", tabPoint);
        for (int i = 0; i < mTabs.size(); i++) {
            if (event.equals(mTabs.get(i).getAsJsonObject().get("event").getAsString())) {
                mTabs.set(i, tab);
                return;
            }
        }
        mTabs.add(tab);
    }


    /** The next request to path (e.g. "/v1/OauthNew/register") gets body as it is, with HTTP 200. */
    public synchronized void failNext(String path, String body) {
        mNextAnswers.put(path, body);
    }

    /**
     * The next request to path gets a broken status line: the client fails with a protocol error,
     * a transport failure that OkHttp does not retry (a cut connection it would send again).
     */
    public synchronized void dropNext(String path) {
        mNextAnswers.put(path, null);
    }

    /** Creates an account with the password as the player types it (the SDK sends its md5). */
    public synchronized void addAccount(String account, String password) {
        Account a = new Account();
        a.md5Password = md5(md5(password));
        a.showName = account;
        mAccounts.put(account, a);
    }

    /** Binds phone to an account made by {@link #addAccount}, as an earlier bind would have. */
    public synchronized void bindPhone(String account, String phone) {
        mAccounts.get(account).phone = phone;
    }

    // ---------------------------------------------------------------- what a run reads back

    /** The last SMS code sent to phone (what the player's phone shows), or null. */
    public synchronized String lastCode(String phone) {
        return mCodes.get(phone);
    }

    public synchronized boolean hasAccount(String account) {
        return mAccounts.containsKey(account);
    }

    public synchronized String boundPhone(String account) {
        Account a = mAccounts.get(account);
        return a == null ? null : a.phone;
    }

    /** Orders placed so far, as JSON objects ("paid" false unless a test set it). */
    public synchronized List<String> orders() {
        List<String> list = new ArrayList<>();
        for (JsonObject order : mOrders.values()) {
            list.add(order.toString());
        }
        return list;
    }

    /** Play time of account in seconds, counted between tab polls. */
    public synchronized long playSeconds(String account) {
        Long ms = mPlayMillis.get(account);
        return ms == null ? 0 : ms / 1000;
    }

    /** The last JSON body posted to path (e.g. "/v1/activeAccept"), or null. */
    public synchronized String lastBody(String path) {
        return mLastBodies.get(path);
    }

    // ---------------------------------------------------------------- dispatch

    private MockResponse handle(RecordedRequest request) {
        String path = request.getPath() == null ? "/" : request.getPath();
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        if (path.equals("/ws/")) {
            return new MockResponse().withWebSocketUpgrade(new TabSocket());
        }
        JsonObject body = parse(request);
        JsonObject answer;
        synchronized (this) {
            if (mNextAnswers.containsKey(path)) {
                String next = mNextAnswers.remove(path);
                return next == null ? new MockResponse().setStatus("broken")
                        : new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(next);
            }
            mLastBodies.put(path, body.toString());
            answer = api(path, body);
        }
        if (answer == null) {
            return page(path);
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(answer.toString());
    }

    /** The answer of an API path, or null when path is no API. */
    private JsonObject api(String path, JsonObject body) {
        if (path.startsWith("/v1/OauthNew/") || SIGNED.contains(path)) {
            String signError = checkSign(body);
            if (signError != null) {
                return fail(signError);
            }
        }
        switch (path) {
            case "/v1/activeAccept": return activate(body);
            case "/v1/PackCenterSDK/getEventNotice": return ok(named("notice_info", mNotices));
            case "/v1/PackCenterSDK/getExitPush": return checkToken(body) == null ? fail("登录已过期") : ok(named("exit_push", mExitPush));
            case "/v1/OauthNew/randomAccountPw": return randomAccount();
            case "/v1/OauthNew/register": return register(body);
            case "/v1/OauthNew/clientAuthorize": return login(body);
            case "/v1/OauthNew/askWeatherShowBindTel": return askBindTel(body);
            case "/v1/OauthNew/bindTel": return bindTel(body);
            case "/v1/OauthNew/verifyCode": return sendCode(body, 1);
            case "/v1/verifyCode": return sendCode(body, 0);
            case "/v1/OauthNew/forgetPassword": return forgetPassword(body);
            case "/v1/OauthNew/askWeatherShowUserExisted": return askUserExisted(body);
            case "/v1/OauthNew/registerOrLoginByVerifyCode": return loginByCode(body, false);
            case "/v1/OauthNew/registerOrLoginByTelAndVerifyCode": return loginByCode(body, true);
            case "/v1/OauthNew/registerByPassword": return registerByPassword(body);
            case "/v1/OauthNew/getAndroidDownloadQrCode": return ok(prop("download_qrcode", PAGE_BASE + "qrcode.png"));
            case "/v1/PayNew/order":
            case "/v1/order": return order(body);
            case "/v1/PayNew/paymentsStatus": return paymentsStatus(body);
            case "/v1/PayNew/queryOrderPayStatus": return queryOrder(body);
            case "/v1/userCenter/antiAddictionForPay": return antiAddiction(body);
            case "/v1/userCenter/getFloatingTabInfo": return tabInfo(body);
            default: return null;
        }
    }

    /** Pages the code or this server names: tiny HTML, or a tiny PNG for *.png. */
    private MockResponse page(String path) {
        if (path.startsWith("/v1/page/") && path.endsWith(".png")) {
            return new MockResponse().setHeader("Content-Type", "image/png")
                    .setBody(new Buffer().write(Base64.getDecoder().decode(PNG)));
        }
        if (path.startsWith("/v1/page/") || path.equals("/v1/userCenter/userAgreement")
                || path.equals("/v1/android/paymentUI") || path.equals("/v1/userCenter/addictionUI")) {
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody("<html><body><p>" + path + "</p></body></html>");
        }
        return new MockResponse().setResponseCode(404).setBody("not found: " + path);
    }

    private JsonObject parse(RecordedRequest request) {
        try {
            JsonElement element = JsonParser.parseString(request.getBody().readUtf8());
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    // ---------------------------------------------------------------- handlers

    private JsonObject activate(JsonObject body) {
        JsonObject app = body.has("app_data") && body.get("app_data").isJsonObject() ? body.getAsJsonObject("app_data") : null;
        if (app == null || str(app, "union_app_id") == null || !"start".equals(str(app, "action_type"))) {
            return fail("app_data.union_app_id / action_type missing");
        }
        return ok(prop("share_info", mShareText));
    }

    private JsonObject randomAccount() {
        String account;
        do {
            account = "u" + (10000000 + mRandom.nextInt(90000000));
        } while (mAccounts.containsKey(account));
        JsonObject content = prop("union_user_account", account);
        content.addProperty("union_password_str", Long.toString(Math.abs(mRandom.nextLong()), 36).substring(0, 8));
        return ok(content);
    }

    private JsonObject register(JsonObject body) {
        String account = str(body, "union_user_account");
        String password = str(body, "union_password_str");
        if (account == null || password == null) {
            return fail("账号或密码不能为空");
        }
        if (mAccounts.containsKey(account)) {
            return fail("账号已存在");
        }
        Account a = new Account();
        a.md5Password = md5(password);
        a.showName = account;
        mAccounts.put(account, a);
        return ok(new JsonObject());
    }

    private JsonObject login(JsonObject body) {
        String name = str(body, "union_user_account");
        if (name != null && !mAccounts.containsKey(name)) {
            name = phoneAccount(name); // a bound phone logs its account in
        }
        Account account = name == null ? null : mAccounts.get(name);
        if (account == null) {
            return fail("账号不存在");
        }
        String token = str(body, "auto_login_token");
        String password = str(body, "union_password_str");
        boolean tokenOk = token != null && name.equals(mTokens.get(token));
        boolean passwordOk = password != null && md5(password).equals(account.md5Password);
        if (!tokenOk && !passwordOk) {
            return fail(token != null && password == null ? "登录已过期，请重新登录" : "账号或密码错误");
        }
        return loginAnswer(name, account);
    }

    private JsonObject askBindTel(JsonObject body) {
        String name = checkToken(body);
        if (name == null) {
            return fail("登录已过期");
        }
        return ok(prop("show_bind_tel", mAccounts.get(name).phone == null));
    }

    private JsonObject bindTel(JsonObject body) {
        String name = checkToken(body);
        String phone = str(body, "tel_num");
        if (name == null) {
            return fail("登录已过期");
        }
        if (phone == null) {
            return fail("手机号不能为空");
        }
        String error = checkCode(phone, str(body, "verify_code"));
        if (error != null) {
            return fail(error);
        }
        if (phoneAccount(phone) != null) {
            return fail("该手机号已绑定其他账号");
        }
        mAccounts.get(name).phone = phone;
        return ok(new JsonObject());
    }

    /** success is the "ret" that means sent: 1 on the OauthNew endpoint, 0 on the old one. */
    private JsonObject sendCode(JsonObject body, int success) {
        String phone = str(body, "tel_num");
        String type = str(body, "type");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail("手机号格式不正确");
        }
        if (type != null && !SMS_TYPES.contains(type)) {
            return fail("验证码类型不正确");
        }
        if ("forgetPassword".equals(type) && phoneAccount(phone) == null) {
            return fail("该手机号未绑定账号");
        }
        if ("bindTel".equals(type) && phoneAccount(phone) != null) {
            return fail("该手机号已绑定其他账号");
        }
        mCodes.put(phone, String.format("%06d", mRandom.nextInt(1000000)));
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", success);
        answer.addProperty("msg", "验证码发送成功");
        answer.add("content", new JsonObject());
        return answer;
    }

    private JsonObject forgetPassword(JsonObject body) {
        String phone = str(body, "tel_num");
        String password = str(body, "union_password_str");
        if (phone == null || password == null) {
            return fail("手机号或密码不能为空");
        }
        String error = checkCode(phone, str(body, "verify_code"));
        if (error != null) {
            return fail(error);
        }
        String name = phoneAccount(phone);
        if (name == null) {
            return fail("该手机号未绑定账号");
        }
        mAccounts.get(name).md5Password = md5(password);
        return ok(new JsonObject());
    }

    private JsonObject askUserExisted(JsonObject body) {
        String phone = str(body, "tel_num");
        if (phone == null) {
            return fail("手机号不能为空");
        }
        return ok(prop("show_user_existed", phoneAccount(phone) != null));
    }

    /** Logs the phone's account in, creating one named by the phone when there is none. */
    private JsonObject loginByCode(JsonObject body, boolean reportNew) {
        String phone = str(body, "tel_num");
        if (phone == null) {
            return fail("手机号不能为空");
        }
        String error = checkCode(phone, str(body, "verify_code"));
        if (error != null) {
            return fail(error);
        }
        String name = phoneAccount(phone);
        boolean isNew = name == null;
        if (isNew) {
            name = phone;
            Account account = new Account();
            account.phone = phone;
            account.showName = phone;
            mAccounts.put(name, account);
        }
        JsonObject answer = loginAnswer(name, mAccounts.get(name));
        if (reportNew) {
            answer.getAsJsonObject("content").addProperty("is_new_user", isNew);
        }
        return answer;
    }

    /** Sets the password of the phone's account (made by a code login) and logs it in. */
    private JsonObject registerByPassword(JsonObject body) {
        String phone = str(body, "tel_num");
        String password = str(body, "union_password_str");
        if (phone == null || password == null) {
            return fail("手机号或密码不能为空");
        }
        String name = phoneAccount(phone);
        if (name == null) {
            return fail("请先获取验证码登录");
        }
        Account account = mAccounts.get(name);
        account.md5Password = md5(password);
        return loginAnswer(name, account);
    }

    private JsonObject order(JsonObject body) {
        String name = checkToken(body);
        if (name == null) {
            return fail("登录已过期");
        }
        String charge = str(body, "total_charge");
        if (charge == null || !charge.matches("[1-9]\\d*")) {
            return fail("total_charge 不正确");
        }
        String orderNo = "SO" + System.currentTimeMillis() + mRandom.nextInt(1000);
        JsonObject order = body.deepCopy();
        order.addProperty("order_no", orderNo);
        order.addProperty("union_user_account", name);
        order.addProperty("paid", false);
        mOrders.put(orderNo, order);
        JsonObject content = prop("order_no", orderNo);
        // WeChat app pay (type 2) opens pay_info as a link; the other channels take it as it is.
        String info = "order_no=" + orderNo + "&total_charge=" + charge;
        content.addProperty("pay_info", "2".equals(str(body, "pay_type")) ? "weixin://wxpay/bizpayurl?" + info : info);
        return ok(content);
    }

    private JsonObject paymentsStatus(JsonObject body) {
        if (str(body, "os_type") == null) {
            return fail("os_type 不能为空");
        }
        return ok(prop("applet_pay", mAppletPay));
    }

    private JsonObject queryOrder(JsonObject body) {
        String name = checkToken(body);
        if (name == null) {
            return fail("登录已过期");
        }
        JsonObject order = mOrders.get(String.valueOf(str(body, "order_no")));
        if (order == null || !name.equals(order.get("union_user_account").getAsString())) {
            return fail("订单不存在");
        }
        return ok(prop("pay_success", order.get("paid").getAsBoolean()));
    }

    private JsonObject antiAddiction(JsonObject body) {
        if (checkToken(body) == null) {
            return fail("登录已过期");
        }
        return ok(prop("payment_restriction", mPayLimited ? 1 : 0));
    }

    private JsonObject tabInfo(JsonObject body) {
        String name = checkToken(body);
        if (name == null) {
            return fail("登录已过期");
        }
        long now = System.currentTimeMillis();
        Long last = mLastPoll.put(name, now);
        if (last != null) {
            Long played = mPlayMillis.get(name);
            mPlayMillis.put(name, (played == null ? 0 : played) + now - last);
        }
        JsonObject answer = ok(new JsonObject());
        answer.add("content", mTabs.deepCopy());
        return answer;
    }

    /** The float window's tab polling: each message is a tab-info request. */
    private final class TabSocket extends WebSocketListener {
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject body;
            try {
                body = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                body = new JsonObject();
            }
            JsonObject answer;
            synchronized (StandInServer.this) {
                mLastBodies.put("/ws/", body.toString());
                JsonObject verify = body.has("verify") && body.get("verify").isJsonObject() ? body.getAsJsonObject("verify") : null;
                String signError = checkSign(body);
                if (verify == null || !"getFloatingTabInfo".equals(str(verify, "action"))) {
                    answer = fail("verify.action 不正确");
                } else if (signError != null) {
                    answer = fail(signError);
                } else {
                    answer = tabInfo(body);
                }
            }
            webSocket.send(answer.toString());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, reason);
        }
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject loginAnswer(String name, Account account) {
        String code = newToken();
        String autoToken = newToken();
        mTokens.put(code, name);
        mTokens.put(autoToken, name);
        JsonObject content = prop("authorize_code", code);
        content.addProperty("auto_login_token", autoToken);
        content.addProperty("user_show_name", account.showName);
        return ok(content);
    }

    /** The account of the request's token, checked against union_user_account when given. */
    private String checkToken(JsonObject body) {
        String token = str(body, "access_token");
        if (token == null) {
            token = str(body, "auto_login_token");
        }
        String name = token == null ? null : mTokens.get(token);
        String claimed = str(body, "union_user_account");
        if (name == null || (claimed != null && !claimed.equals(name) && !claimed.equals(mAccounts.get(name).phone))) {
            return null;
        }
        return name;
    }

    /**
     * null when the request carries union_app_id, time and sign, and the sign matches when the
     * app's key is registered: md5 of the sorted "k=v" pairs of its plain values (sign left out)
     * joined by '&', followed by the key.
     */
    private String checkSign(JsonObject body) {
        String appId = str(body, "union_app_id");
        String sign = str(body, "sign");
        if (appId == null || str(body, "time") == null || sign == null) {
            return "union_app_id / time / sign 不能为空";
        }
        String key = mAppKeys.get(appId);
        if (key == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (String name : new TreeSet<>(body.keySet())) {
            JsonElement value = body.get(name);
            if (name.equals("sign") || !value.isJsonPrimitive()) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(name).append('=').append(value.getAsString());
        }
        return md5(text + key).equals(sign) ? null : "签名错误";
    }

    /** null when code is the last one sent to phone (it is then used up), else the error. */
    private String checkCode(String phone, String code) {
        String sent = mCodes.get(phone);
        if (code == null) {
            return "验证码不能为空";
        }
        if (sent == null || !sent.equals(code)) {
            return "验证码错误";
        }
        mCodes.remove(phone);
        return null;
    }

    private String phoneAccount(String phone) {
        for (Map.Entry<String, Account> entry : mAccounts.entrySet()) {
            if (phone.equals(entry.getValue().phone)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private String newToken() {
        return new BigInteger(96, mRandom).toString(16);
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        if (value == null || value.isJsonNull() || !value.isJsonPrimitive()) {
            return null;
        }
        String text = value.getAsString();
        return text.isEmpty() ? null : text;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject prop(String key, Object value) {
        JsonObject object = new JsonObject();
        if (value instanceof Boolean) {
            object.addProperty(key, (Boolean) value);
        } else if (value instanceof Number) {
            object.addProperty(key, (Number) value);
        } else {
            object.addProperty(key, String.valueOf(value));
        }
        return object;
    }

    private static JsonObject named(String key, JsonArray array) {
        JsonObject object = new JsonObject();
        object.add(key, array.deepCopy());
        return object;
    }

    private static JsonObject ok(JsonObject content) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", 1);
        answer.addProperty("msg", "success");
        answer.add("content", content);
        return answer;
    }

    private static JsonObject fail(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", -1);
        answer.addProperty("msg", msg);
        return answer;
    }
}
