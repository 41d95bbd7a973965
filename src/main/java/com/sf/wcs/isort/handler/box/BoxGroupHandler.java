/*
 * Handles a box group-lock message, the counterpart of BoxGroupCnlHandler. It sets the group lock
 * on each listed box and reports each box's combined status to WMS as 3 when locked and 4
 * otherwise. Non-faulted boxes whose last recorded state was unlocked or absent are repainted in
 * the locked color. Each box then gets a group-locked record in the shared LAST_BOX_STATE cache.
 */
package com.sf.wcs.isort.handler.box;

import com.sf.isort.box.protocol.inMessage.InBoxGroupMessage;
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

public class BoxGroupHandler extends AbstractBOXMessageHandler<InBoxGroupMessage> {
    LocalCache<Integer, BoxState> lastBoxState = CacheManager.INST.getCache(CacheKey.LAST_BOX_STATE);
    public BoxGroupHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InBoxGroupMessage inBoxGroupMessage) {
        super.handle(inBoxGroupMessage);
        List<Integer> boxList =inBoxGroupMessage.getBoxList();
        // Locking first makes the status read inside the loop include this group lock.
        BoxUtils.groupLock(boxList,true);
        StringBuffer lockedBuffer=new StringBuffer();
        BoxUtils.genericHandler();
        boxList.forEach(boxNo->{
            boolean islocked = BSCache.getBoxStatus(boxNo).isLocked();
            OutBoxStatusMessage outBoxStatusMessage = new OutBoxStatusMessage(boxNo, islocked ? 3 : 4);
            WMSSessionManager.getInstance().sendMessage("WMS",outBoxStatusMessage);
            BoxState lastState = lastBoxState.get(boxNo);
             // Unlike the cancel handler, the transition check here ignores the box's current
             // isLocked. It relies only on the last recorded state and the fault flag.
             if(!BoxUtils.isFault(boxNo)){
                 if(lastState!=null){
                     if(!lastState.isLocked()){
                         lockedBuffer.append(IDGen.getBoxNum(boxNo)).append(",");
                     }
                 }else {
                     lockedBuffer.append(IDGen.getBoxNum(boxNo)).append(",");
                 }
            }
        });
        if(lockedBuffer.length()>0)
        {
            // Removing the last character drops the trailing comma after the final box number.
            String lockedMap=lockedBuffer.substring(0,lockedBuffer.length()-1);
            mainController.mapController.modify(BSCache.getLineNo(),lockedMap, "#FFA500");
        }

        for (int i = 0; i < boxList.size(); i++) {
            Integer boxNo = boxList.get(i);
            // The stored record has only the group lock set, so the next cancel message sees these
            // boxes as previously locked.
            BoxState boxState = new BoxState();
            boxState.setGroupLocked(true);
            lastBoxState.put(boxNo,boxState);
        }

        return true;
    }
}
