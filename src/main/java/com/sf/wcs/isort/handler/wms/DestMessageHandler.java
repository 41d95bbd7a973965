/*
 * Shows the WMS destination reply in the state panel. It also attaches DestMessageConvert, so the
 * listener forwards the converted instruction over the PLC request channel.
 */
package com.sf.wcs.isort.handler.wms;

import com.sf.isort.wms.protocol.inMessage.InDestReqMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.convert.wms.DestMessageConvert;

/**
 * WMS目的地回复：显示运单与目的格口，挂上DestMessageConvert，转换成目的地指令发给PLC
 */
public class DestMessageHandler extends AbstractWMSMessageHandler<InDestReqMessage> {
    public DestMessageHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InDestReqMessage message) {
        super.handle(message);
        mainController.stateController.updateWMSSort(message);
        return true;
    }

    @Override
    public void setConvert(InDestReqMessage message) {
        message.setConvert(new DestMessageConvert());
    }
}
