/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.support.id;

import java.util.Objects;

/**
 * 设备标识：类型 + 编号，toString 即地图元素 id "type-no"。
 */
public class DeviceID {
    private final int deviceType;
    private final int deviceNo;

    public DeviceID(int type, int no) {
        this.deviceType = type;
        this.deviceNo = no;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getDeviceNo() {
        return deviceNo;
    }

    @Override
    public String toString() {
        return deviceType + "-" + deviceNo;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceID && ((DeviceID) o).deviceType == deviceType && ((DeviceID) o).deviceNo == deviceNo;
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceType, deviceNo);
    }
}
