/*
 * Turns a box controller's locked-print request into a WMS print message that carries only the box
 * number.
 */
package com.sf.wcs.isort.convert.box;

import com.sf.isort.box.protocol.inMessage.InLockedPrintMessage;
import com.sf.isort.support.protocol.convert.MessageConvert;
import com.sf.isort.wms.protocol.outMessage.OutPrintMessage;

/**
 * 格口打印请求转成WMS打印消息
 */
public class PrintMessageConvert implements MessageConvert<InLockedPrintMessage, OutPrintMessage> {
    @Override
    public OutPrintMessage convert(InLockedPrintMessage in) {
        return new OutPrintMessage(in.getBoxNo());
    }
}
