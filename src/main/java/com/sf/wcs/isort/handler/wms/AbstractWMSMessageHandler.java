/*
 * Base for WMS message handlers. It keeps the MainController for UI access and makes handle a
 * no-op returning true, so subclasses may override only setConvert.
 */
package com.sf.wcs.isort.handler.wms;

import com.sf.isort.wms.protocol.InWMSMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.handler.AbstractHandler;

/**
 * WMS消息处理器基类
 */
public abstract class AbstractWMSMessageHandler<T extends InWMSMessage> extends AbstractHandler<T> {
    protected MainController mainController;

    public AbstractWMSMessageHandler(MainController mainController) {
        this.mainController = mainController;
    }

    @Override
    public boolean handle(T message) {
        return true;
    }
}
