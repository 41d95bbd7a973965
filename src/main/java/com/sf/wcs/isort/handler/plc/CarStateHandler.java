/*
 * Repaints cars on the line map from a PLC car-state message that maps car numbers to state words.
 * Faulted cars are skipped. A car is repainted only when its state differs from the value kept in
 * the KEY_CAR_STATE_CACHE local cache, which is then updated. Bit 0x100 picks orange for locked or
 * green for normal.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.protocol.inMessage.InCarStateMessage;
import com.sf.isort.status.entity.DeviceType;
import com.sf.isort.support.cache.CacheManager;
import com.sf.isort.support.cache.LocalCache;
import com.sf.isort.support.entity.Fault;
import com.sf.isort.support.id.DeviceID;
import com.sf.wcs.isort.cache.key.CacheKey;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.util.IDGen;

import java.util.List;
import java.util.Map;

public class CarStateHandler extends AbstractPLCMessageHandler<InCarStateMessage> {
    public CarStateHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InCarStateMessage carStateMessage) {
        super.handle(carStateMessage);
        LocalCache<DeviceID, Integer> carStateCache = CacheManager.INST.getCache(CacheKey.KEY_CAR_STATE_CACHE);
        Map<Integer, Integer> carStateMap = carStateMessage.getCarStateMap();
        StringBuffer normalBuffer = new StringBuffer();
        StringBuffer lockedCarBuffer = new StringBuffer();
        // A faulted car's cached state is left untouched, so once its fault clears, any state
        // different from the last cached one is painted again.
        carStateMap.forEach((carNo, state) -> {
            DeviceID deviceID = new DeviceID(DeviceType.CAR.getType(), carNo);
            List<Fault> faults = MainController.faultHandler.getFaults(deviceID);
            if(faults == null || faults.size() == 0) {
                if (carStateCache.containsKey(deviceID)) {
                    Integer oldState = carStateCache.get(deviceID);
                    if (oldState.equals(state)) {
                        // Returning from the lambda skips only this car; forEach moves on to the
                        // next one.
                        return;
                    }
                }
                carStateCache.put(deviceID, state);
                // Example: state 0x101 has bit 0x100 set and goes to the locked list, while 0x001
                // goes to the normal list.
                if ((state & 0x100) == 0x100) {// 锁车
                    lockedCarBuffer.append(IDGen.getCarNum(carNo)).append(",");
                } else {
                    normalBuffer.append(IDGen.getCarNum(carNo)).append(",");
                }
            }
        });
        if(normalBuffer.length() > 0){
            String normal = normalBuffer.substring(0, normalBuffer.length() - 1);
            mainController.mapController.modify(BSCache.getLineNo(), normal, "#31DB23");
        }
        if(lockedCarBuffer.length() > 0){
            String locked = lockedCarBuffer.substring(0, lockedCarBuffer.length() - 1);
            mainController.mapController.modify(BSCache.getLineNo(), locked, "#FFA500");
        }
        return true;
    }


}
