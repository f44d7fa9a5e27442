// Stand-in for the channel framework's result callback (com.dalan.union, not available here):
// the channel reports each call's result code and data through it.
package com.dalan.union.dl_base.interfaces;

import org.json.JSONObject;

public interface IDispatcherCb {

    void onFinished(int code, JSONObject data);
}
