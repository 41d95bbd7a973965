/*
 * Maps connection events for PLC_REQ, PLC_STA, MCC and WMS to status lights; other event names are
 * ignored. color is package-visible so BoxConnectListener shares the same mapping.
 */
package com.sf.wcs.isort.listener;

import com.sf.isort.support.event.Event;
import com.sf.isort.support.listener.EventListener;
import com.sf.isort.wms.session.WMSSessionManager;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.control.main.StateController;

import javafx.scene.paint.Color;

/**
 * PLC、WMS、集控的连接状态：绿色已连接（或在监听），橙色连接中，灰色断开
 */
public class ConnectListener implements EventListener<Event> {
    private MainController mainController;

    public ConnectListener(MainController mainController) {
        this.mainController = mainController;
    }

    static Color color(Event.Type type) {
        // Listening counts as green like connected, connecting is orange, and every other type,
        // closed included, is grey.
        switch (type) {
            case CONNECTED:
            case LISTENING:
                return StateController.CONNECTED;
            case CONNECTING:
                return StateController.CONNECTING;
            default:
                return StateController.DISCONNECTED;
        }
    }

    @Override
    public void onEvent(Event event) {
        StateController state = mainController.stateController;
        Color color = color(event.getType());
        switch (event.getName()) {
            case "PLC_REQ":
                state.updateBusinessLight(color);
                break;
            case "PLC_STA":
                state.updateStateLight(color);
                break;
            case "MCC":
                state.updateMccLight(color);
                break;
            case "WMS":
                // On the WMS side this program listens for connections. Listening or closed events
                // drive the server light. Connection events drive the client light from whether a
                // "WMS" session still exists, not from the event type, so the computed color is
                // not used in that case.
                if (event.getType() == Event.Type.LISTENING || event.getType() == Event.Type.CLOSED) {
                    state.updateWMSServerLight(color);
                } else {
                    // 断开的若不是最新接入的WMS，连接仍在
                    boolean connected = WMSSessionManager.getInstance().getSession("WMS") != null;
                    state.updateWMSConnectLight(connected ? StateController.CONNECTED : StateController.DISCONNECTED);
                }
                break;
            default:
                break;
        }
    }
}
