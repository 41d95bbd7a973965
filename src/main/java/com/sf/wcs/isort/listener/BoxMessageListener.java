/*
 * Registers handlers for the four box-controller message types: group, group cancel, state check
 * and locked print. Messages pass through the base listener's intercept, convert and handle steps,
 * and any converted result is sent to WMS. The InBoxGroupMessage here is the box protocol class,
 * not the PLC class of the same name, so each listener keys its own class.
 */
package com.sf.wcs.isort.listener;

import com.sf.isort.box.protocol.InBoxMessage;
import com.sf.isort.box.protocol.inMessage.InBoxGroupCancelMessage;
import com.sf.isort.box.protocol.inMessage.InBoxGroupMessage;
import com.sf.isort.box.protocol.inMessage.InBoxStateCheckMessage;
import com.sf.isort.box.protocol.inMessage.InLockedPrintMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.handler.box.BoxGroupCnlHandler;
import com.sf.wcs.isort.handler.box.BoxGroupHandler;
import com.sf.wcs.isort.handler.box.BoxStateCheckHandler;
import com.sf.wcs.isort.handler.box.PrintHandler;

/**
 * 格口消息监听：转换结果发给WMS
 */
public class BoxMessageListener extends AbstractMessageListener<InBoxMessage> {

    public BoxMessageListener(MainController mainController) {
        super(mainController);
        register(InBoxGroupMessage.class, new BoxGroupHandler(mainController));
        register(InBoxGroupCancelMessage.class, new BoxGroupCnlHandler(mainController));
        register(InBoxStateCheckMessage.class, new BoxStateCheckHandler(mainController));
        register(InLockedPrintMessage.class, new PrintHandler(mainController));
    }

    @Override
    protected void send(Object message) {
        mainController.sendWMSMessage(message);
    }
}
