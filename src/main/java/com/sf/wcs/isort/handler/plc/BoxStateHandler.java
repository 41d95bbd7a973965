/*
 * Handles a PLC box-state message keyed by box number. Each box's lock state is read from BSCache,
 * sent to WMS, compared with the LAST_BOX_STATE snapshot shared with BoxGroupHandler, and the
 * snapshot is then overwritten. Changed, non-faulted boxes are gathered into locked and unlocked
 * lists. The map is repainted later on a background thread: locked boxes first, then unlocked
 * boxes about 100 ms after.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.entity.BoxState;
import com.sf.isort.cbs.protocol.inMessage.InBoxStateMessage;
import com.sf.isort.support.cache.CacheManager;
import com.sf.isort.support.cache.LocalCache;
import com.sf.isort.wms.protocol.outMessage.OutBoxStatusMessage;
import com.sf.isort.wms.session.WMSSessionManager;
import com.sf.wcs.isort.cache.key.CacheKey;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.util.BoxUtils;
import com.sf.wcs.isort.util.IDGen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BoxStateHandler extends AbstractPLCMessageHandler<InBoxStateMessage> {

    /**
     * One worker thread, so repaint tasks from successive messages run one at a time in the order
     * handle submits them.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    LocalCache<Integer, BoxState> lastBoxState = CacheManager.INST.getCache(CacheKey.LAST_BOX_STATE);

    public BoxStateHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InBoxStateMessage boxStateMessage) {
        super.handle(boxStateMessage);
        Map<Integer, Integer> boxStateMap = boxStateMessage.getBoxStateMap();
        StringBuffer lockedGroupBuffer = new StringBuffer();
        StringBuffer unLockedBuffer = new StringBuffer();
        List<Integer> unlockedBox = new ArrayList<>();
        BoxUtils.genericHandler();
        boxStateMap.forEach((boxNo,boxState)->{
            boolean islocked = BSCache.getBoxStatus(boxNo).isLocked();
            // 3 means locked and 4 means unlocked, as in BoxGroupHandler.
            OutBoxStatusMessage outBoxStatusMessage = new OutBoxStatusMessage(boxNo, islocked ? 3 : 4);
            WMSSessionManager.getInstance().sendMessage("WMS", outBoxStatusMessage);
            // The chosen colour also serves as the lock flag for the branches below: green means
            // unlocked.
            String color = islocked ? "#FFA500" : "#31DB23";
            if(!BoxUtils.isFault(boxNo)) {
                BoxState lastState = lastBoxState.get(boxNo);
                // With no snapshot, the box is always painted; otherwise it is painted only when
                // the locked state now in BSCache differs from the stored one.
                if (lastState != null) {
                    if (lastState.isLocked() != BSCache.getBoxStatus(boxNo.intValue()).isLocked()) {
                        if (color.equals("#31DB23")) {
                            unLockedBuffer.append(IDGen.getBoxNum(boxNo)).append(",");
                        } else {
                            lockedGroupBuffer.append(IDGen.getBoxNum(boxNo)).append(",");
                        }
                    }
                } else {
                    if (color.equals("#31DB23")) {
                        unLockedBuffer.append(IDGen.getBoxNum(boxNo)).append(",");
                    } else {
                        lockedGroupBuffer.append(IDGen.getBoxNum(boxNo)).append(",");
                    }
                }
            }
            // The snapshot is written for each box inside the loop, after that box's comparison,
            // and faulted boxes get one too.
            BoxState boxStatus = BSCache.getBoxStatus(boxNo);
            BoxState newState = new BoxState();
            newState.setBoxLocked(boxStatus.isBoxLocked());
            newState.setGroupLocked(boxStatus.isGroupLocked());
            newState.setFullLocked(boxStatus.isFullLocked());
            newState.setWcsLocked(boxStatus.isWcsLocked());
            lastBoxState.put(boxNo,newState);

            if(!islocked){
                unlockedBox.add(boxNo);
            }
        });
        // The buffers are complete before the task is submitted, because forEach finishes first;
        // handle returns without waiting for the repaint.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                if(lockedGroupBuffer.length() > 0){
                    String locked = lockedGroupBuffer.substring(0, lockedGroupBuffer.length() - 1);
                    mainController.mapController.modify(BSCache.getLineNo(), locked, "#FFA500");
                }
                // The pause separates the orange and green map updates; if the sleep is
                // interrupted, the stack trace is printed and the unlocked update still runs.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if(unLockedBuffer.length() > 0){
                    String unlocked = unLockedBuffer.substring(0, unLockedBuffer.length() - 1);
                    mainController.mapController.modify(BSCache.getLineNo(), unlocked, "#31DB23");
                }

            }
        });
        return true;
    }
}
