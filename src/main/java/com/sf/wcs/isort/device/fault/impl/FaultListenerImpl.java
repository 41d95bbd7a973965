/*
 * Shows device fault changes on the line map through the controller's map controller, as colour
 * strings keyed by line number. When faults are added, all their categories are coloured at once.
 * When faults are removed, each device is recoloured by box lock state, car lock list or whether
 * the controller is running. When a batch completes, the state controller refreshes its fault
 * state.
 */
package com.sf.wcs.isort.device.fault.impl;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.entity.BoxState;
import com.sf.isort.status.entity.DeviceType;
import com.sf.isort.status.fault.FaultListener;
import com.sf.isort.support.entity.Fault;
import com.sf.isort.support.id.DeviceID;
import com.sf.isort.support.utils.ArrayUtils;
import com.sf.isort.support.utils.StringUtils;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.status.CarLockedCache;
import com.sf.wcs.isort.status.StatusCache;

import java.util.Iterator;
import java.util.List;

public class FaultListenerImpl implements FaultListener {
    /**
     * Supplies the map controller, the state controller and the started flag that all three
     * callbacks depend on.
     */
    private MainController controller;

    public FaultListenerImpl(MainController controller) {
        this.controller = controller;
    }

    @Override
    public void onAdded(List<DeviceID> categories, List<Fault> faults) {
        // All categories are joined into one string, and nothing is drawn when that string is
        // empty.
        String abnormalStr = ArrayUtils.toString(categories);
        if (!StringUtils.isEmpty(abnormalStr)) {
            controller.mapController.modify(BSCache.getLineNo(), abnormalStr, "#FFFF00");
        }
    }

    @Override
    public void onRemoved(List<DeviceID> categories, List<Fault> faults) {
        // An empty list does nothing. Otherwise, devices handled one by one are removed from the
        // caller's list through the iterator.
        if (categories.size() > 0) {
            // The remaining devices are batched, so each group is repainted in one call.
            StringBuffer normal = new StringBuffer();
            StringBuffer stop = new StringBuffer();
            Iterator<DeviceID> iterator = categories.iterator();
            while (iterator.hasNext()) {
                DeviceID deviceID = iterator.next();
                // A box device with a known box status gets the locked or unlocked colour. It
                // is then removed from the caller's list. Without a status, it falls through to
                // the checks below.
                if (deviceID.getDeviceType() == DeviceType.BOX.getType()) {
                    BoxState boxStatus = BSCache.getBoxStatus(deviceID.getDeviceNo());
                    if (boxStatus != null) {
                        if (boxStatus.isLocked()) {
                            controller.mapController.modify(BSCache.getLineNo(), deviceID.toString(), "#FFA500");
                        } else {
                            controller.mapController.modify(BSCache.getLineNo(), deviceID.toString(), "#31DB23");
                        }
                        iterator.remove();
                        continue;
                    }
                }
                // The car lock list is read again for each device, so each device sees the lock
                // state at the moment it is checked.
                CarLockedCache carLockedCache = StatusCache.carStatusCache;
                // A car device gets the lock colouring only while some car is locked. With no
                // current list, it joins the running or stopped batch.
                List<Integer> current = carLockedCache.current();
                if (deviceID.getDeviceType() == DeviceType.CAR.getType() && current != null && current.size() > 0) {
                    if (current.contains(deviceID.getDeviceNo())) {
                        controller.mapController.modify(BSCache.getLineNo(), deviceID.toString(), "#FFA500");
                    } else {
                        controller.mapController.modify(BSCache.getLineNo(), deviceID.toString(), "#31DB23");
                    }
                    iterator.remove();
                    continue;
                }
                // Devices not handled above are grouped by the controller's running state. Running
                // devices take the unlocked colour, and stopped devices take the grey colour.
                if (controller.isStarted()) {
                    normal.append(deviceID.toString()).append(",");
                } else {
                    stop.append(deviceID.toString()).append(",");
                }
            }
            // The trailing comma is trimmed before sending, so "A,B," becomes "A,B".
            if (normal.length() != 0)
                controller.mapController.modify(BSCache.getLineNo(), normal.substring(0, normal.length() - 1), "#31DB23");
            if (stop.length() != 0)
                controller.mapController.modify(BSCache.getLineNo(), stop.substring(0, stop.length() - 1), "#E8E8E8");
        }
    }

    @Override
    public void onCompleted(List<Fault> allFaults) {
        // Called once all faults are known, so the fault display is refreshed after the per-device
        // callbacks.
        controller.stateController.updateFault();
    }
}
