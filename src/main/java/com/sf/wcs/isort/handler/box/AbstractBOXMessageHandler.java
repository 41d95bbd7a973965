/*
 * Base for box-controller message handlers. It keeps the MainController for UI access and makes
 * handle a no-op returning true, so subclasses may override only setConvert.
 */
package com.sf.wcs.isort.handler.box;

import com.sf.isort.box.protocol.InBoxMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.handler.AbstractHandler;

/**
 * 格口消息处理器基类
 */
public abstract class AbstractBOXMessageHandler<T extends InBoxMessage> extends AbstractHandler<T> {
    protected MainController mainController;

    public AbstractBOXMessageHandler(MainController mainController) {
        this.mainController = mainController;
    }

    @Override
    public boolean handle(T message) {
        return true;
    }
}
