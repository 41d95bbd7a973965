/*
 * Turns a PLC print request into a WMS print message that carries only the box number.
 */
package com.sf.wcs.isort.convert.wcs;

import com.sf.isort.cbs.protocol.inMessage.InPrintMessage;
import com.sf.isort.support.protocol.convert.MessageConvert;
import com.sf.isort.wms.protocol.outMessage.OutPrintMessage;

/**
 * PLC打印请求转成WMS打印消息
 */
public class PrintMessageConvert implements MessageConvert<InPrintMessage, OutPrintMessage> {
    @Override
    public OutPrintMessage convert(InPrintMessage in) {
        return new OutPrintMessage(in.getBoxNo());
    }
}
