/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.status.fault;

import com.sf.isort.support.entity.Fault;
import com.sf.isort.support.id.DeviceID;

import java.util.List;

/**
 * 故障变化通知。
 */
public interface FaultListener {
    /** 新出现故障的设备（此前无故障）与新故障 */
    void onAdded(List<DeviceID> devices, List<Fault> faults);

    /** 故障全部消除的设备（可修改的列表）与结束的故障 */
    void onRemoved(List<DeviceID> devices, List<Fault> faults);

    /** 有变化后，当前全部未结束故障 */
    void onCompleted(List<Fault> faults);
}
