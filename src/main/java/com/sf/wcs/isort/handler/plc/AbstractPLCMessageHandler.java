/*
 * Base for PLC message handlers. It keeps the MainController for UI access and makes handle a
 * no-op returning true, so subclasses may override only setConvert.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.protocol.InPLCMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.handler.AbstractHandler;

/**
 * PLC消息处理器基类
 */
public abstract class AbstractPLCMessageHandler<T extends InPLCMessage> extends AbstractHandler<T> {
    protected MainController mainController;

    public AbstractPLCMessageHandler(MainController mainController) {
        this.mainController = mainController;
    }

    @Override
    public boolean handle(T message) {
        return true;
    }
}
