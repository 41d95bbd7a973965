package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.protocol.inMessage.InFaultMessage;
import com.sf.isort.status.entity.DeviceType;
import com.sf.isort.support.utils.ArrayUtils;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.util.IDGen;

import javafx.application.Platform;

/**
 * 故障：一个设备一张故障表当前有效的故障位，交给故障处理；急停另在地图标红，并列在急停开关中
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
        if (message.getDeviceType() == DeviceType.ESTOP.getType()) {
            boolean active = message.getFaultBits() != 0;
            if (active) {
                BSCache.addEStop(message.getDeviceNo());
            } else {
                BSCache.getEStopList().remove(Integer.valueOf(message.getDeviceNo()));
            }
            mainController.mapController.emStop(BSCache.getLineNo(), IDGen.getEStopNum(message.getDeviceNo()), active);
            Platform.runLater(() -> mainController.stateController.scramBut.setText(ArrayUtils.toString(BSCache.getEStopList())));
        }
        return true;
    }
}
