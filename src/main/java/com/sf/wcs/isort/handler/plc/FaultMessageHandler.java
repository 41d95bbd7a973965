/*
 * Every fault report first goes to the shared MainController.faultHandler. Emergency-stop reports
 * then add or remove the device number in BSCache's e-stop list, mark the stop on the map and
 * refresh the e-stop button text. Car reports for table 0 rescan the fault handler's whole fault
 * list for fault index 32, then show or hide the line power dialog to match.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.protocol.inMessage.InFaultMessage;
import com.sf.isort.status.entity.DeviceType;
import com.sf.isort.support.entity.Fault;
import com.sf.isort.support.utils.ArrayUtils;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.ui.LinePowerFaultDialog;
import com.sf.wcs.isort.util.IDGen;

import java.util.List;

import javafx.application.Platform;

/**
 * 故障：一个设备一张故障表当前有效的故障位，交给故障处理；急停另在地图标红，并列在急停开关中；
 * 小车主线电源故障（故障表 0 的位 32）弹出提示框，没有小车再报该位时关闭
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
            // Any set bit counts as an active stop; a report with all bits clear releases it.
            boolean active = message.getFaultBits() != 0;
            if (active) {
                BSCache.addEStop(message.getDeviceNo());
            } else {
                // Boxed to Integer so List.remove deletes the matching value instead of treating
                // the device number as an index.
                BSCache.getEStopList().remove(Integer.valueOf(message.getDeviceNo()));
            }
            mainController.mapController.emStop(BSCache.getLineNo(), IDGen.getEStopNum(message.getDeviceNo()), active);
            Platform.runLater(() -> mainController.stateController.scramBut.setText(ArrayUtils.toString(BSCache.getEStopList())));
        }
        if (message.getDeviceType() == DeviceType.CAR.getType() && message.getTableIndex() == 0) {
            List<Fault> faults = MainController.faultHandler.getFaultList();
            boolean power;
            // The list is scanned while holding its monitor. The result is computed before
            // runLater, so the UI step uses this snapshot rather than whatever the list holds
            // later.
            synchronized (faults) {
                power = faults.stream().anyMatch(f -> f.getDeviceType() == DeviceType.CAR.getType()
                        && f.getTableIndex() == 0 && f.getFaultIndex() == 32);
            }
            Platform.runLater(() -> {
                LinePowerFaultDialog dialog = mainController.stateController.getLinePowerFaultDialog();
                if (power) {
                    dialog.show();
                } else {
                    dialog.hide();
                }
            });
        }
        return true;
    }
}
