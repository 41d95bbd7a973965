/*
 * Applies a full-lock state report for one box, where state 1 means locked and any other value
 * means unlocked. It repaints the box only when its combined lock status actually changes and it
 * is not faulted. It always passes the old and new status to BoxUtils, runs the generic handler,
 * and reports 3 or 4 to WMS.
 */
package com.sf.wcs.isort.handler.box;

import com.sf.isort.box.protocol.inMessage.InBoxStateCheckMessage;
import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.entity.BoxState;
import com.sf.isort.wms.protocol.outMessage.OutBoxStatusMessage;
import com.sf.isort.wms.session.WMSSessionManager;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.util.BoxUtils;
import com.sf.wcs.isort.util.IDGen;

public class BoxStateCheckHandler extends AbstractBOXMessageHandler<InBoxStateCheckMessage> {
    public BoxStateCheckHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InBoxStateCheckMessage boxStateCheckMessage) {
        super.handle(boxStateCheckMessage);
        changBox(boxStateCheckMessage);
        return true;
    }

    private void changBox(InBoxStateCheckMessage boxStateCheckMessage) {
        int locked = boxStateCheckMessage.getState();//1：锁定，其他：解锁
        int boxNo = boxStateCheckMessage.getBoxNo();
        boolean currentLocked = locked == 1;
        BoxState state = BSCache.getBoxStatus(boxNo);
        // The combined status is read before and after the full-lock flag changes. This is needed
        // because other lock sources can keep isLocked unchanged, for example when a box is still
        // group-locked.
        boolean oldLocked = state.isLocked();
        state.setFullLocked(currentLocked);
        boolean newLocked = state.isLocked();
        if(!BoxUtils.isFault(boxNo)&&oldLocked!=newLocked) {
            String color = newLocked ? "#FFA500" : "#31DB23";
            mainController.mapController.modify(BSCache.getLineNo(),IDGen.getBoxNum(boxNo),color);
        }
        // This is called even when nothing changed. It receives equal old and new values in that
        // case.
        BoxUtils.changeBoxNo(boxNo, oldLocked, newLocked);
        BoxUtils.genericHandler();

        OutBoxStatusMessage outBoxStatusMessage = new OutBoxStatusMessage(boxNo, newLocked ? 3 : 4);
        WMSSessionManager.getInstance().sendMessage("WMS", outBoxStatusMessage);

    }
}
