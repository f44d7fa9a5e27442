/*
 * Checks that the floating user-center tab list comes back the same from HttpRequest over HTTP and
 * from FloatWindowService over its web socket. tabEvents sets up a StandInServer with share text,
 * one account and one gift tab, runs the SDK init and logs in to get an access token. It then asks
 * both paths for the tabs and flattens each tab into event:point:url. The two tests compare both
 * flattened lists against one expected list, with and without share text.
 */
package com.brareto.user_center.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brareto.core.beans.TabBean;
import com.brareto.core.common.bean.UnionUserInfo;
import com.brareto.core.httpServer.NewAccountHttpHelper;
import com.brareto.core.server.account.AccountManager;
import com.brareto.core.server.login.LoginResponse;
import com.brareto.user_center.widget.FloatWindowService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import standin.HttpCalls;
import standin.SdkTestSupport;
import standin.server.StandInServer;

/** The user-center tabs over HTTP and over the float window's web socket. */
@RunWith(RobolectricTestRunner.class)
public class TabInfoTest {

    /** The events of the tabs both paths report, after init has run with the server's share text. */
    private static List<List<String>> tabEvents(String shareText) throws Exception {
        // The share text is set before initSdk so that init runs against a server that already has
        // it.
        StandInServer server = SdkTestSupport.server();
        server.setShareText(shareText);
        HttpCalls.initSdk(server);
        server.addAccount("player1", "secret");
        server.setTab("礼包", "usercenter_button_gift", "gift", 1);
        // The login's authorize code becomes the access token that both tab requests send.
        LoginResponse login = HttpCalls.<LoginResponse>await(cb -> NewAccountHttpHelper.getInstance().login(
                HttpCalls.signed("union_user_account", "player1", "union_password_str",
                        AccountManager.md5Password("secret")), cb)).ok();
        UnionUserInfo user = new UnionUserInfo();
        user.setUnion_user_account("player1");
        user.setAccess_token(login.getAuthorizeCode());

        List<List<String>> events = new ArrayList<>();
        ArrayList<TabBean> overHttp = HttpCalls.<ArrayList<TabBean>>await(cb -> HttpRequest.getInstance().getFloatingTabInfo(
                HttpCalls.signed("access_token", user.getAccess_token(), "union_user_account", "player1"), cb)).ok();
        FloatWindowService service = Robolectric.buildService(FloatWindowService.class).get();
        // Threads alive before the socket call are recorded, so the check after stopping looks
        // only at threads the call started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        @SuppressWarnings("unchecked")
        ArrayList<TabBean> overSocket = (ArrayList<TabBean>) HttpCalls.await(cb -> service.getFloatingTabInfo(user, cb)).ok();
        FloatWindowWebSocketManager.getInstance().stopWebSocket();
        // Cancelled, the socket's write thread ends.
        assertTrue(SdkTestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("pool-") && !before.contains(t))));
        // The HTTP list comes first and the socket list second, which is the order the tests'
        // expected pair uses.
        for (List<TabBean> tabs : List.of(overHttp, overSocket)) {
            List<String> list = new ArrayList<>();
            for (TabBean tab : tabs) {
                // Example: the gift tab set above becomes "gift:1:" followed by PAGE_BASE and
                // "tab/gift".
                list.add(tab.getEvent() + ":" + tab.getTab_point() + ":" + tab.getUrl());
            }
            events.add(list);
        }
        return events;
    }

    @Test
    public void withoutShareTextBothPathsReportTheServersTabs() throws Exception {
        List<String> expected = List.of("gift:1:" + StandInServer.PAGE_BASE + "tab/gift");
        assertEquals(List.of(expected, expected), tabEvents(""));
    }

    @Test
    public void withShareTextBothPathsAddTheShareTabLast() throws Exception {
        // With share text, a second tab follows the server's one: event sdk_user_share, point 0
        // and an empty url.
        List<String> expected = List.of("gift:1:" + StandInServer.PAGE_BASE + "tab/gift", "sdk_user_share:0:");
        assertEquals(List.of(expected, expected), tabEvents("来玩这个游戏"));
    }
}
