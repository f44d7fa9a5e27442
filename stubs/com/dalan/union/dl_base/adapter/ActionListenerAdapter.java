// Stand-in for the channel framework's empty account listener (com.dalan.union, not available
// here); the game overrides what it needs.
package com.dalan.union.dl_base.adapter;

import com.dalan.union.dl_base.interfaces.IAccountActionListener;

public class ActionListenerAdapter implements IAccountActionListener {

    @Override
    public void onAccountLogout() {
    }
}
