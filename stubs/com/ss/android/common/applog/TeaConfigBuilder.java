// Stand-in for the analytics SDK's config builder (com.ss.android AppLog, not available here): it
// only collects what it is given; the config it makes is a text of those values.
package com.ss.android.common.applog;

import android.content.Context;

public class TeaConfigBuilder {

    private String mAppName;
    private String mChannel;
    private int mAid;

    public static TeaConfigBuilder create(Context context) {
        return new TeaConfigBuilder();
    }

    public TeaConfigBuilder setAppName(String appName) {
        mAppName = appName;
        return this;
    }

    public TeaConfigBuilder setChannel(String channel) {
        mChannel = channel;
        return this;
    }

    public TeaConfigBuilder setAid(int aid) {
        mAid = aid;
        return this;
    }

    public Object createTeaConfig() {
        return "appName=" + mAppName + ",channel=" + mChannel + ",aid=" + mAid;
    }
}
