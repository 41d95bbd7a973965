/*
 * Logs each smart-sheet connection event type to the sort log; the MainController argument is
 * accepted but not kept.
 */
package com.sf.wcs.isort.listener;

import com.sf.isort.support.event.Event;
import com.sf.isort.support.listener.EventListener;
import com.sf.isort.support.log.LogFactory;
import com.sf.wcs.isort.control.main.MainController;

/**
 * 智能面单连接状态：只记录日志
 */
public class AISheetConnectListener implements EventListener<Event> {

    public AISheetConnectListener(MainController mainController) {
    }

    @Override
    public void onEvent(Event event) {
        LogFactory.sortLogger.info("AI面单连接状态: " + event.getType());
    }
}
