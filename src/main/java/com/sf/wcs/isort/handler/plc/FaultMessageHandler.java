package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.protocol.inMessage.InFaultMessage;
import com.sf.wcs.isort.control.main.MainController;

/**
 * 故障：一个设备一张故障表当前有效的故障位，交给故障处理
 */
public class FaultMessageHandler extends AbstractPLCMessageHandler<InFaultMessage> {
    public FaultMessageHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InFaultMessage message) {
        super.handle(message);
        MainController.faultHandler.handle(message.getDeviceType(), message.getDeviceNo(), message.getTableIndex(),
                message.getFaultBits());
        return true;
    }
}
