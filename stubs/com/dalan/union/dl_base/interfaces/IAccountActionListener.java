// Stand-in for the channel framework's account listener (com.dalan.union, not available here):
// the channel tells the game that the account was logged out.
package com.dalan.union.dl_base.interfaces;

public interface IAccountActionListener {

    void onAccountLogout();
}
