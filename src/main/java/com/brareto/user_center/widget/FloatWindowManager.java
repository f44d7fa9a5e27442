/*
 * Forwards commands to FloatWindowService through its binder, which arrives some time after the
 * constructor asks to bind. Until then, each public command wraps its binder call in a Runnable,
 * and call() stores it in mPendingCalls. On connect, the queue is copied and cleared under its
 * lock and then replayed outside the lock, in the order the calls were made. mPendingCalls is also
 * the lock for reading and setting mBinder. release() empties the queue, hides the window through
 * a live binder and unbinds at most once.
 */
package com.brareto.user_center.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brareto.core.common.bean.UnionUserInfo;
import com.brareto.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds FloatWindowService and drives it through its FloatWindowBinder. Binding is asynchronous:
 * calls made before the service is connected are kept in order and applied once it connects.
 */
public class FloatWindowManager {

    private Context mContext;
    private FloatWindowService.FloatWindowBinder mBinder;
    /**
     * Holds the result of bindService. release unbinds only when this is true and then clears it,
     * so a second release does not unbind again.
     */
    private boolean isBound = false;
    private final List<Runnable> mPendingCalls = new ArrayList<>();

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.d("FloatWindowManager onServiceConnected");
            List<Runnable> calls;
            synchronized (mPendingCalls) {
                // The binder is set inside the same lock that call() takes, so a concurrent call
                // either sees it and runs directly or was queued before the copy below.
                mBinder = (FloatWindowService.FloatWindowBinder) service;
                if (mBinder == null) {
                    // A null binder keeps the queue as it is for a later connection.
                    return;
                }
                calls = new ArrayList<>(mPendingCalls);
                mPendingCalls.clear();
            }
            // Runs outside the lock so that a binder call which leads back into call() is not held
            // up by it; e.g. hide then show made before the connection run as hide, then show.
            for (Runnable call : calls) {
                call.run();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.d("FloatWindowManager onServiceDisconnected");
            // After a disconnect, new commands queue again until onServiceConnected supplies a
            // binder.
            mBinder = null;
        }
    };

    public FloatWindowManager(Context context) {
        mContext = context;
        Intent intent = new Intent(context, FloatWindowService.class);
        // BIND_AUTO_CREATE creates the service if needed; the connection callback comes later, so
        // commands made right after construction land in the queue.
        isBound = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        LogUtil.d("FloatWindowManager bindService = " + isBound);
    }

    /**
     * Runs the call now when the binder is connected, otherwise keeps it for onServiceConnected.
     */
    private void call(Runnable call) {
        synchronized (mPendingCalls) {
            if (mBinder == null) {
                mPendingCalls.add(call);
                return;
            }
        }
        // Runs on the caller's thread, outside the lock.
        call.run();
    }

    public void show() {
        call(new Runnable() {
            @Override
            public void run() {
                mBinder.show();
            }
        });
    }

    public void hide() {
        call(new Runnable() {
            @Override
            public void run() {
                mBinder.hide();
            }
        });
    }

    public void setUserInfo(final UnionUserInfo userInfo) {
        call(new Runnable() {
            @Override
            public void run() {
                mBinder.setUserInfo(userInfo);
            }
        });
    }

    public void resetLoop(final int type) {
        call(new Runnable() {
            @Override
            public void run() {
                mBinder.resetTrainLoop(type);
            }
        });
    }

    public void realShowFloat(final Context context, final String targetTab) {
        call(new Runnable() {
            @Override
            public void run() {
                // The queued Runnable holds this Context until the binder arrives or release
                // clears the queue.
                mBinder.realShowFloat(context, targetTab);
            }
        });
    }

    public void showAddictionView(final int time, final int type) {
        call(new Runnable() {
            @Override
            public void run() {
                mBinder.createAddictionTrip(time, type);
            }
        });
    }

    public void invokeRealName(final int authType) {
        call(new Runnable() {
            @Override
            public void run() {
                mBinder.invokeRealName(authType);
            }
        });
    }

    /**
     * Removes the button and unbinds. Calls still waiting for the connection are dropped.
     */
    public void release() {
        synchronized (mPendingCalls) {
            mPendingCalls.clear();
        }
        // The window is hidden through the binder before the connection is dropped, while the
        // binder can still reach the service.
        if (mBinder != null) {
            mBinder.hide();
            mBinder = null;
        }
        if (isBound) {
            isBound = false;
            mContext.unbindService(mConnection);
        }
    }
}
