/*
 * Routes PLC messages by exact class to eleven handlers: anti-collision, box group, box state, car
 * lock, car state, destination request, start, print, sort result, fault and run state. Any
 * converted result is sent to WMS through the main controller.
 */
package com.sf.wcs.isort.listener;

import com.sf.isort.cbs.protocol.InPLCMessage;
import com.sf.isort.cbs.protocol.inMessage.InAntiCollisionMessage;
import com.sf.isort.cbs.protocol.inMessage.InBoxGroupMessage;
import com.sf.isort.cbs.protocol.inMessage.InBoxStateMessage;
import com.sf.isort.cbs.protocol.inMessage.InCarLockMessage;
import com.sf.isort.cbs.protocol.inMessage.InCarStateMessage;
import com.sf.isort.cbs.protocol.inMessage.InDestReqMessage;
import com.sf.isort.cbs.protocol.inMessage.InFaultMessage;
import com.sf.isort.cbs.protocol.inMessage.InPrintMessage;
import com.sf.isort.cbs.protocol.inMessage.InRunStateMessage;
import com.sf.isort.cbs.protocol.inMessage.InSortResultMessage;
import com.sf.isort.cbs.protocol.inMessage.InStartMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.handler.plc.AnticollisionHandler;
import com.sf.wcs.isort.handler.plc.BoxGroupHandler;
import com.sf.wcs.isort.handler.plc.BoxStateHandler;
import com.sf.wcs.isort.handler.plc.CarLockHandler;
import com.sf.wcs.isort.handler.plc.CarStateHandler;
import com.sf.wcs.isort.handler.plc.DestMessageHandler;
import com.sf.wcs.isort.handler.plc.FaultMessageHandler;
import com.sf.wcs.isort.handler.plc.InitHandler;
import com.sf.wcs.isort.handler.plc.PrintHandler;
import com.sf.wcs.isort.handler.plc.RunStateHandler;
import com.sf.wcs.isort.handler.plc.SortResultHandler;

/**
 * PLC消息监听：转换结果发给WMS
 */
public class PLCMessageListener extends AbstractMessageListener<InPLCMessage> {

    public PLCMessageListener(MainController mainController) {
        super(mainController);
        // Each message class maps to one handler. The base class keeps them in a HashMap, so
        // registering the same class twice keeps only the last handler.
        register(InAntiCollisionMessage.class, new AnticollisionHandler(mainController));
        register(InBoxGroupMessage.class, new BoxGroupHandler(mainController));
        register(InBoxStateMessage.class, new BoxStateHandler(mainController));
        register(InCarLockMessage.class, new CarLockHandler(mainController));
        register(InCarStateMessage.class, new CarStateHandler(mainController));
        register(InDestReqMessage.class, new DestMessageHandler(mainController));
        // The start message InStartMessage is handled by InitHandler.
        register(InStartMessage.class, new InitHandler(mainController));
        register(InPrintMessage.class, new PrintHandler(mainController));
        register(InSortResultMessage.class, new SortResultHandler(mainController));
        register(InFaultMessage.class, new FaultMessageHandler(mainController));
        register(InRunStateMessage.class, new RunStateHandler(mainController));
    }

    @Override
    protected void send(Object message) {
        // Results leave on the WMS session, never on the PLC channels.
        mainController.sendWMSMessage(message);
    }
}
