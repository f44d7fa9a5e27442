/*
 * Receives events only after being added to ObserverManager. Each tag goes to AnalysisEventDao.add
 * with the application context, not the sender's context from the message.
 */
package com.brareto.core.server.observer;

import com.brareto.core.UnionApplication;
import com.brareto.core.db.AnalysisEventDao;
import com.brareto.core.utils.LogUtil;

/**
 * Records every tagged event through AnalysisEventDao in the running app; lifecycle codes are not
 * recorded.
 */
public class AnalysisEventObserver implements ObserverManager.Observer {

    @Override
    public void onEvent(EventMessage message) {
        if (message.getTag() == null) {
            return;
        }
        LogUtil.d("record event " + message.getTag());
        AnalysisEventDao.getInstance(UnionApplication.getContext()).add(message.getTag());
    }
}
