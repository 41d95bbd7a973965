/*
 * Handles a per-box lock/print message. When printed is 1, it first converts the message with
 * PrintMessageConvert and sends the result to WMS through the MainController. It then sets the box
 * lock when either locked or printed is 1. Non-faulted boxes are repainted from the resulting
 * combined status every time, and that status is reported to WMS as 3 or 4.
 */
package com.sf.wcs.isort.handler.box;

import com.sf.isort.box.protocol.inMessage.InLockedPrintMessage;
import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.entity.BoxState;
import com.sf.isort.wms.protocol.outMessage.OutBoxStatusMessage;
import com.sf.isort.wms.protocol.outMessage.OutPrintMessage;
import com.sf.isort.wms.session.WMSSessionManager;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.convert.box.PrintMessageConvert;
import com.sf.wcs.isort.util.BoxUtils;
import com.sf.wcs.isort.util.IDGen;

public class PrintHandler extends AbstractBOXMessageHandler<InLockedPrintMessage> {
    public PrintHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InLockedPrintMessage inLockedPrintMessage) {
        super.handle(inLockedPrintMessage);
        // The print message is converted and sent before the box state is changed.
        redirect(inLockedPrintMessage);
        changBox(inLockedPrintMessage);

        int boxNo = inLockedPrintMessage.getBoxNo();
        // The status is read after changBox, so it already includes the box lock just set.
        boolean islocked = BSCache.getBoxStatus(boxNo).isLocked();
        String color = islocked ? "#FFA500" : "#31DB23";

        // Unlike BoxStateCheckHandler, this repaints on every message, whether or not the status
        // changed.
        if (!BoxUtils.isFault(boxNo)) {
            mainController.mapController.modify(BSCache.getLineNo(), IDGen.getBoxNum(boxNo), color);
        }
        BoxUtils.genericHandler();

        OutBoxStatusMessage outBoxStatusMessage = new OutBoxStatusMessage(boxNo, islocked ? 3 : 4);
        WMSSessionManager.getInstance().sendMessage("WMS", outBoxStatusMessage);
        return true;
    }

    private void changBox(InLockedPrintMessage inLockedPrintMessage) {
        int printed = inLockedPrintMessage.getPrinted();
        int locked = inLockedPrintMessage.getLocked();
        int boxNo = inLockedPrintMessage.getBoxNo();
        // Printing also locks the box: locked=0 with printed=1 still sets the box lock.
        boolean currentLocked = locked == 1 || printed == 1;
        BoxState state = BSCache.getBoxStatus(boxNo);
        boolean oldLocked = state.isLocked();
        state.setBoxLocked(currentLocked);
        boolean newLocked = state.isLocked();
        BoxUtils.changeBoxNo(boxNo, oldLocked, newLocked);

    }

    private void redirect(InLockedPrintMessage inLockedPrintMessage) {
        int printed = inLockedPrintMessage.getPrinted();
        if (printed == 1) {
            // Setting the converter changes the incoming message itself, so convert() uses the
            // print converter and its result is cast to OutPrintMessage.
            inLockedPrintMessage.setConvert(new PrintMessageConvert());
            OutPrintMessage printMessage = (OutPrintMessage) inLockedPrintMessage.convert();
            mainController.sendWMSMessage(printMessage);
        }
    }
}
