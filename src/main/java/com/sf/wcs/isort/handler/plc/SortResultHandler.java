/*
 * Does no UI work; it only attaches SortResultMessageConvert so the listener forwards the
 * converted message to WMS.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.protocol.inMessage.InSortResultMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.convert.wcs.SortResultMessageConvert;

/**
 * 分拣结果：挂上SortResultMessageConvert，转换成卸货消息发给WMS
 */
public class SortResultHandler extends AbstractPLCMessageHandler<InSortResultMessage> {
    public SortResultHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public void setConvert(InSortResultMessage message) {
        message.setConvert(new SortResultMessageConvert());
    }
}
