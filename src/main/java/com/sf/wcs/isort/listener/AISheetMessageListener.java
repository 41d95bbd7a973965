/*
 * Dispatches smart-sheet messages. Only InComplementCodeMessage has a handler; the base class logs
 * and drops any other type. Any converted result goes to WMS.
 */
package com.sf.wcs.isort.listener;

import com.sf.isort.aisheet.protocol.InAISheetMessage;
import com.sf.isort.aisheet.protocol.inMessage.InComplementCodeMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.handler.aisheet.ComplementCodeHandler;

/**
 * 智能面单消息监听：转换结果发给WMS
 */
public class AISheetMessageListener extends AbstractMessageListener<InAISheetMessage> {

    public AISheetMessageListener(MainController mainController) {
        super(mainController);
        register(InComplementCodeMessage.class, new ComplementCodeHandler(mainController));
    }

    @Override
    protected void send(Object message) {
        mainController.sendWMSMessage(message);
    }
}
