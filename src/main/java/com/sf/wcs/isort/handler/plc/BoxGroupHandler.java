/*
 * Reports each box of a PLC box-group message to WMS as locked or unlocked, and repaints boxes
 * whose lock state changed on the line map. Lock state is read from BSCache and compared with a
 * per-box snapshot in the LAST_BOX_STATE local cache, which BoxStateHandler also reads and writes
 * under the same key. The snapshot is refreshed only after painting. Boxes that BoxUtils reports
 * as faulted still get the WMS message but are not painted.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.entity.BoxState;
import com.sf.isort.cbs.protocol.inMessage.InBoxGroupMessage;
import com.sf.isort.support.cache.CacheManager;
import com.sf.isort.support.cache.LocalCache;
import com.sf.isort.wms.protocol.outMessage.OutBoxStatusMessage;
import com.sf.isort.wms.session.WMSSessionManager;
import com.sf.wcs.isort.cache.key.CacheKey;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.util.BoxUtils;
import com.sf.wcs.isort.util.IDGen;

import java.util.List;

public class BoxGroupHandler extends AbstractPLCMessageHandler<InBoxGroupMessage> {
    /**
     * Keyed by box number; holds copies of the four lock flags from the last message that
     * mentioned each box.
     */
    LocalCache<Integer, BoxState> lastBoxState = CacheManager.INST.getCache(CacheKey.LAST_BOX_STATE);
    public BoxGroupHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InBoxGroupMessage boxGroupMessage) {
        super.handle(boxGroupMessage);
        List<Integer> boxList = boxGroupMessage.getBoxList();
        StringBuffer lockedGroupBuffer = new StringBuffer();
        StringBuffer unLockedBuffer = new StringBuffer();
        BoxUtils.genericHandler();
        boxList.forEach(boxNo -> {
            boolean islocked = BSCache.getBoxStatus(boxNo).isLocked();
            // Status code 3 is sent for a locked box and 4 for an unlocked one.
            OutBoxStatusMessage outBoxStatusMessage = new OutBoxStatusMessage(boxNo, islocked ? 3 : 4);
            WMSSessionManager.getInstance().sendMessage("WMS", outBoxStatusMessage);
            if(!BoxUtils.isFault(boxNo)) {
                BoxState lastState = lastBoxState.get(boxNo);
                // A box with no snapshot yet is painted in its current colour; a box with a
                // snapshot is painted only if its lock state flipped.
                if (lastState != null) {
                    if (lastState.isLocked() != islocked) {
                        if (islocked) {
                            lockedGroupBuffer.append(IDGen.getBoxNum(boxNo)).append(",");
                        } else {
                            unLockedBuffer.append(IDGen.getBoxNum(boxNo)).append(",");
                        }
                    }
                } else {
                    if (islocked) {
                        lockedGroupBuffer.append(IDGen.getBoxNum(boxNo)).append(",");
                    } else {
                        unLockedBuffer.append(IDGen.getBoxNum(boxNo)).append(",");
                    }
                }
            }
        });
        if(lockedGroupBuffer.length() > 0){
            // Cuts the trailing comma, e.g. "B1,B2," becomes "B1,B2"; locked boxes are painted
            // orange and unlocked ones green.
            String locked = lockedGroupBuffer.substring(0, lockedGroupBuffer.length() - 1);
            mainController.mapController.modify(BSCache.getLineNo(), locked, "#FFA500");
        }
        if(unLockedBuffer.length() > 0){
            String unlocked = unLockedBuffer.substring(0, unLockedBuffer.length() - 1);
            mainController.mapController.modify(BSCache.getLineNo(), unlocked, "#31DB23");
        }
        for(int i = 0; i < boxList.size(); i++){
            Integer boxNo = boxList.get(i);
            BoxState boxStatus = BSCache.getBoxStatus(boxNo);
            // The four flags are copied into a new BoxState so that the snapshot holds this
            // message's values for the next comparison.
            BoxState boxState = new BoxState();
            boxState.setGroupLocked(boxStatus.isGroupLocked());
            boxState.setBoxLocked(boxStatus.isBoxLocked());
            boxState.setFullLocked(boxStatus.isFullLocked());
            boxState.setWcsLocked(boxStatus.isWcsLocked());
            lastBoxState.put(boxNo, boxState);
        }

        return true;
    }
}
