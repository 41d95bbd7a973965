/*
 * Handles WMS box lock/query messages and destination replies. Converted results go back over the
 * PLC request channel "PLC_REQ" rather than to WMS.
 */
package com.sf.wcs.isort.listener;

import com.sf.isort.wms.protocol.InWMSMessage;
import com.sf.isort.wms.protocol.inMessage.InBoxLockOrQueryMessage;
import com.sf.isort.wms.protocol.inMessage.InDestReqMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.handler.wms.BoxLockOrQueryHandler;
import com.sf.wcs.isort.handler.wms.DestMessageHandler;

/**
 * WMS消息监听：转换结果发给PLC业务口
 */
public class WMSMessageListener extends AbstractMessageListener<InWMSMessage> {

    public WMSMessageListener(MainController mainController) {
        super(mainController);
        register(InBoxLockOrQueryMessage.class, new BoxLockOrQueryHandler(mainController));
        register(InDestReqMessage.class, new DestMessageHandler(mainController));
    }

    @Override
    protected void send(Object message) {
        mainController.sendPLC_REQMessage(message);
    }
}
