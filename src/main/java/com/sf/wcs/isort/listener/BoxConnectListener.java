/*
 * Reacts to box server events. Listening and closed set the server light through ConnectListener's
 * colour mapping. A new connection adds the box upgrade menu option on the FX thread. Other event
 * types are ignored.
 */
package com.sf.wcs.isort.listener;

import com.sf.isort.support.event.Event;
import com.sf.isort.support.listener.EventListener;
import com.sf.wcs.isort.control.main.MainController;

import javafx.application.Platform;

/**
 * 格口服务状态；有格口控制器接入时增加格口升级选项
 */
public class BoxConnectListener implements EventListener<Event> {
    private MainController mainController;

    public BoxConnectListener(MainController mainController) {
        this.mainController = mainController;
    }

    @Override
    public void onEvent(Event event) {
        if (event.getType() == Event.Type.LISTENING || event.getType() == Event.Type.CLOSED) {
            mainController.stateController.updateBOXServerLight(ConnectListener.color(event.getType()));
        } else if (event.getType() == Event.Type.CONNECTED) {
            Platform.runLater(mainController::addBoxUpgradeOption);
        }
    }
}
