/*
 * Handles a box group-cancel message. It clears the group lock on each listed box and then reports
 * each box's combined lock status to WMS. Boxes that are now unlocked and not faulted are
 * repainted on the map in the unlocked color, but only if their last recorded state was locked or
 * absent. Finally it records a group-unlocked state per box in the LAST_BOX_STATE cache, which it
 * shares with BoxGroupHandler.
 */
package com.sf.wcs.isort.handler.box;

import com.sf.isort.box.protocol.inMessage.InBoxGroupCancelMessage;
import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.entity.BoxState;
import com.sf.isort.support.cache.CacheManager;
import com.sf.isort.support.cache.LocalCache;
import com.sf.isort.wms.protocol.outMessage.OutBoxStatusMessage;
import com.sf.isort.wms.session.WMSSessionManager;
import com.sf.wcs.isort.cache.key.CacheKey;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.util.BoxUtils;
import com.sf.wcs.isort.util.IDGen;

import java.util.List;

public class BoxGroupCnlHandler extends AbstractBOXMessageHandler<InBoxGroupCancelMessage> {
    LocalCache<Integer, BoxState> lastBoxState = CacheManager.INST.getCache(CacheKey.LAST_BOX_STATE);
    public BoxGroupCnlHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InBoxGroupCancelMessage inBoxGroupCancelMessage) {
        super.handle(inBoxGroupCancelMessage);
        List<Integer> unLockBoxList =inBoxGroupCancelMessage.getBoxList();
        // Unlocking before reading status means isLocked reflects only the box's other lock
        // sources.
        BoxUtils.groupLock(unLockBoxList,false);
        StringBuffer unLockedBuffer=new StringBuffer();
        BoxUtils.genericHandler();
        unLockBoxList.forEach(unlockBox->{
            // A box can still read as locked here through another lock, so it is reported as 3 and
            // not repainted.
            boolean islocked = BSCache.getBoxStatus(unlockBox).isLocked();
            OutBoxStatusMessage outBoxStatusMessage = new OutBoxStatusMessage(unlockBox, islocked ? 3 : 4);
            WMSSessionManager.getInstance().sendMessage("WMS",outBoxStatusMessage);
            if(!islocked&&!BoxUtils.isFault(unlockBox)){
                BoxState lastState = lastBoxState.get(unlockBox);
                // Repainting only on a transition avoids recoloring boxes already shown as
                // unlocked. A box with no recorded state is always repainted.
                if(lastState!=null){
                    if(lastState.isLocked()){
                        unLockedBuffer.append(IDGen.getBoxNum(unlockBox)).append(",");
                    }
                }else {
                    unLockedBuffer.append(IDGen.getBoxNum(unlockBox)).append(",");
                }

            }

        });
        if(unLockedBuffer.length()>0)
        {
            // This strips the trailing comma, so "A,B," becomes "A,B".
            String unLockedMap=unLockedBuffer.substring(0,unLockedBuffer.length()-1);
            mainController.mapController.modify(BSCache.getLineNo(), unLockedMap, "#31DB23");
        }

        for (int i = 0; i < unLockBoxList.size(); i++) {
            Integer boxNo = unLockBoxList.get(i);
            // Each box gets a new BoxState with only the group lock set false. The next group
            // message compares against this record, not against the live state.
            BoxState boxState = new BoxState();
            boxState.setGroupLocked(false);
            lastBoxState.put(boxNo,boxState);
        }

        return true;
    }
}
