/*
 * Applies a run-state report: stores the started flag, sets the start-result light to green or
 * grey, and shows the current speed.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.protocol.inMessage.InRunStateMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.control.main.StateController;

import javafx.application.Platform;

/**
 * 运行状态：启动或停止，启动结果灯，当前速度（0.01m/s）
 */
public class RunStateHandler extends AbstractPLCMessageHandler<InRunStateMessage> {
    public RunStateHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InRunStateMessage message) {
        super.handle(message);
        mainController.setStarted(message.isStarted());
        mainController.stateController.updateStartResultLight(message.isStarted() ? StateController.CONNECTED : StateController.DISCONNECTED);
        // Speed arrives in units of 0.01 m/s, so 250 is shown as "2.50m/s".
        Platform.runLater(() -> mainController.stateController.currentSpeed.setText(String.format("%.2fm/s", message.getSpeed() / 100.0)));
        return true;
    }
}
