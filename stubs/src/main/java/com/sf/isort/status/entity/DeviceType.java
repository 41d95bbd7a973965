/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.status.entity;

/**
 * 设备类型（与地图元素 id 的类型号一致）。
 */
public enum DeviceType {
    MC(1, "主控"), CAR(2, "小车"), BOX(3, "格口"), SWITCH(4, "道岔"), ESTOP(5, "急停");

    private final int type;
    private final String desc;

    DeviceType(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    /** 未知类型返回 null */
    public static DeviceType createType(int type) {
        for (DeviceType t : values()) {
            if (t.type == type) {
                return t;
            }
        }
        return null;
    }
}
