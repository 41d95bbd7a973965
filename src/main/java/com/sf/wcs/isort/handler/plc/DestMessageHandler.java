/*
 * Handles PLC destination requests. intercept first feeds the scan result into the scan success
 * rate and then defers to DestMessageInterceptor. handle records the current time as the latest
 * PLC sort, and setConvert attaches a DestReqMessageConvert to each message.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.flow.LoopNode;
import com.sf.isort.cbs.flow.LoopWaybill;
import com.sf.isort.cbs.protocol.inMessage.InDestReqMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.convert.wcs.DestReqMessageConvert;
import com.sf.wcs.isort.intercept.DestMessageInterceptor;

import org.apache.commons.lang3.StringUtils;

public class DestMessageHandler extends AbstractPLCMessageHandler<InDestReqMessage> {

    private DestMessageInterceptor interceptor = new DestMessageInterceptor();

    public DestMessageHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean intercept(InDestReqMessage inDestReqMessage) {
        scanHandle(inDestReqMessage);
        return interceptor.intercept(inDestReqMessage);
    }

    @Override
    public boolean handle(InDestReqMessage inDestReqMessage) {
        super.handle(inDestReqMessage);
        mainController.stateController.updatePLCSort(System.currentTimeMillis());
        return true;
    }

    @Override
    public void setConvert(InDestReqMessage message) {
        message.setConvert(new DestReqMessageConvert());
    }

    private void scanHandle(InDestReqMessage inDestReqMessage){
        String barcode = inDestReqMessage.getBarcode();
        int scanNo = inDestReqMessage.getScanNo();
        // A barcode starting with either prefix, ignoring case, counts as a no-read; commons-lang3
        // returns false for a null barcode.
        boolean isNoRead = StringUtils.startsWithIgnoreCase(barcode, "noread") || StringUtils.startsWithIgnoreCase(barcode, "EEEEEEEEEEEE");
        boolean isNoReadOld = false;
        LoopWaybill loopWaybill = LoopWaybill.getLoopsScanMap().get(inDestReqMessage.getCarNo());
        if(loopWaybill != null){
            LoopNode oldCurrentNode = loopWaybill.getCurrentNode();
            isNoReadOld = oldCurrentNode.isNoRead();
        }
        // A no-read is skipped when the car's current loop node already holds a no-read, so a
        // repeated no-read for the same car is not counted again; a successful read is always
        // counted.
        if(!(isNoRead && isNoReadOld)) {
            mainController.stateController.updateScanSuccessRate(scanNo, !isNoRead);
        }
    }
}
