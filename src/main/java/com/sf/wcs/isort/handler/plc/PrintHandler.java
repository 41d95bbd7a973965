/*
 * Handles PLC print messages with only the base handling, after setConvert attaches a
 * PrintMessageConvert to each message.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.protocol.inMessage.InPrintMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.convert.wcs.PrintMessageConvert;

public class PrintHandler extends AbstractPLCMessageHandler<InPrintMessage> {
    public PrintHandler(MainController mainController) {
        super(mainController);
    }
    @Override
    public boolean handle(InPrintMessage message) {
        super.handle(message);
        return true;
    }
    /**
     * A new PrintMessageConvert is created on every call.
     */
    @Override
    public void setConvert(InPrintMessage message) {
        message.setConvert(new PrintMessageConvert());
    }
}
