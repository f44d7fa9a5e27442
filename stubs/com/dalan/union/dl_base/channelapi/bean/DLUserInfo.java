// Stand-in for the channel framework's logged-in user (com.dalan.union, not available here).
package com.dalan.union.dl_base.channelapi.bean;

public class DLUserInfo {

    public String uid;
    public String name;
    public String sessionID;
}
