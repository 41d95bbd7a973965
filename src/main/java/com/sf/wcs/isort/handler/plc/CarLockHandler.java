/*
 * Turns a PLC car-lock message into map, label and MCC updates. The message is first applied to
 * the CarLockedCache held by StatusCache. The cache's added and removed lists are then filtered
 * down to cars with no recorded fault; removed cars are painted green and added cars orange. The
 * raw car list, faulted cars included, is shown on the state panel and forwarded to MCC as a
 * car-block message with the message's type.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.protocol.inMessage.InCarLockMessage;
import com.sf.isort.mcc.protocol.OutMccMessage;
import com.sf.isort.mcc.protocol.out.OutCarBlockMessage;
import com.sf.isort.status.entity.DeviceType;
import com.sf.isort.support.entity.Fault;
import com.sf.isort.support.id.DeviceID;
import com.sf.isort.support.utils.ArrayUtils;
import com.sf.isort.support.utils.StringUtils;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.status.CarLockedCache;
import com.sf.wcs.isort.status.StatusCache;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;

public class CarLockHandler extends AbstractPLCMessageHandler<InCarLockMessage> {
    public CarLockHandler(MainController mainController) {
        super(mainController);
    }
    @Override
    public boolean handle(InCarLockMessage carLockMessage) {
        super.handle(carLockMessage);
        int type = carLockMessage.getType();
        CarLockedCache carLockedCache = StatusCache.carStatusCache;
        carLockedCache.handler(carLockMessage);
        // Read only after handler has applied this message to the cache.
        List<Integer> removed = carLockedCache.getRemoved();
        List<Integer> added = carLockedCache.getAdded();

        List<Integer> removedNoFault = new ArrayList<>();
        List<Integer> addedNoFault = new ArrayList<>();

        // 排除有故障的小车
        removed.forEach(carNo -> {
            // The same car DeviceID that CarStateHandler uses when looking up car faults.
            DeviceID deviceID = new DeviceID(DeviceType.CAR.getType(), carNo);
            List<Fault> faults = MainController.faultHandler.getFaults(deviceID);
            // A car counts as fault-free when the fault lookup gives null or an empty list.
            if(faults == null || faults.size() == 0){
                removedNoFault.add(carNo);
            }
        });
        added.forEach(carNo -> {
            DeviceID deviceID = new DeviceID(DeviceType.CAR.getType(), carNo);
            List<Fault> faults = MainController.faultHandler.getFaults(deviceID);
            if(faults == null || faults.size() == 0){
                addedNoFault.add(carNo);
            }
        });

        // The strings from getString are passed to modify only when non-empty; for example, when
        // every removed car is faulted, the green update is skipped.
        String unlockedStr = carLockedCache.getString(removedNoFault);
        String lockedStr = carLockedCache.getString(addedNoFault);

        if(!StringUtils.isEmpty(unlockedStr)){
            mainController.mapController.modify(BSCache.getLineNo(), unlockedStr, "#31DB23");
        }

        if(!StringUtils.isEmpty(lockedStr)){
            mainController.mapController.modify(BSCache.getLineNo(), lockedStr, "#FFA500");
        }
        // The label text is set through Platform.runLater so that it changes on the JavaFX
        // application thread.
        Platform.runLater(()->{
            mainController.stateController.carLock.setText(ArrayUtils.toString(carLockMessage.getCarList()));
        });
        OutMccMessage outMccMessage = new OutCarBlockMessage(BSCache.getLineNo(), type, carLockMessage.getCarList());
        mainController.sendMCCMessage(outMccMessage);
        return true;
    }
}
