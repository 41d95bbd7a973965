/*
 * Logs the simple class name of each MCC message to the sort log and does nothing else; the
 * constructor argument is not stored.
 */
package com.sf.wcs.isort.listener;

import com.sf.isort.mcc.protocol.InMccMessage;
import com.sf.isort.support.listener.MessageListener;
import com.sf.isort.support.log.LogFactory;
import com.sf.wcs.isort.control.main.MainController;

/**
 * 集控消息监听：只记录日志
 */
public class MCCMessageListener implements MessageListener<InMccMessage> {

    public MCCMessageListener(MainController mainController) {
    }

    @Override
    public void onMessage(InMccMessage message) {
        LogFactory.sortLogger.info("收到集控消息: " + message.getClass().getSimpleName());
    }
}
