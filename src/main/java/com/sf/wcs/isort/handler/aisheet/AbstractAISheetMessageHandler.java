/*
 * Base class for handlers of incoming AI sheet messages: it keeps the MainController that
 * subclasses act through, and its default handle accepts every message by returning true.
 */
package com.sf.wcs.isort.handler.aisheet;

import com.sf.isort.aisheet.protocol.InAISheetMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.handler.AbstractHandler;

public abstract class AbstractAISheetMessageHandler<T extends InAISheetMessage> extends AbstractHandler<T> {
    protected MainController mainController;

    public AbstractAISheetMessageHandler(MainController mainController) {
        this.mainController = mainController;
    }

    @Override
    public boolean handle(T message) {
        return true;
    }
}
