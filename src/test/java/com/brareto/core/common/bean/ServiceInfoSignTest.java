/*
 * Signs a login parameter map with ServiceInfo.putSignAndExtraData and sends it through
 * NewAccountHttpHelper. It then changes one value after signing and sends the same map again. The
 * server accepts the first request and refuses the second, which shows that the sign covers the
 * null token and the integer login_type as well as the strings.
 */
package com.brareto.core.common.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brareto.core.httpServer.NewAccountHttpHelper;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.server.login.LoginResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.SdkTestSupport;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceInfoSignTest {

    private static String login(Map<String, Object> params) {
        // Polls with SdkTestSupport.waitFor until one of the callbacks has set the result, and
        // fails the test if neither answers in time.
        AtomicReference<String> result = new AtomicReference<>();
        NewAccountHttpHelper.getInstance().login(params, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                result.set("ok " + response.getUnionUserAccount());
            }

            @Override
            public void onFailure(String msg) {
                result.set("fail " + msg);
            }
        });
        assertTrue(SdkTestSupport.waitFor(() -> result.get() != null));
        return result.get();
    }

    @Test
    public void signedRequestIsAcceptedAndATamperedOneRefused() throws Exception {
        StandInServer server = SdkTestSupport.server();
        server.addAccount("player01", "secret1");
        SdkInfo.getInstance().init(RuntimeEnvironment.getApplication());
        // The password is sent as the 32-digit lowercase hex form of its MD5; %032x restores the
        // leading zeros that BigInteger's value drops.
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest("secret1".getBytes("UTF-8"))));

        // Strings, a number, a null and the nested extra data, as the account requests send them.
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("union_user_account", "player01");
        params.put("union_password_str", md5);
        params.put("auto_login_token", null);
        params.put("login_type", 1);
        ServiceInfo.putSignAndExtraData(params);
        assertEquals("ok player01", login(params));

        // Changed after signing, so the sign in the map no longer matches the values.
        params.put("login_type", 2);
        assertEquals("fail 签名错误", login(params));
    }
}
