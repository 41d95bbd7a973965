/*
 * Builds map element ids by prefixing a number with a type code: 2 for cars, 3 for boxes, 4 for
 * switches and 5 for emergency stops.
 */
package com.sf.wcs.isort.util;

/**
 * 地图元素 id 生成："类型-编号"
 */
public class IDGen {
    /** 格口 */
    public static String getBoxNum(int boxNo) {
        return "3-" + boxNo;
    }

    /** 小车 */
    public static String getCarNum(Integer carNo) {
        return "2-" + carNo;
    }

    /** 道岔 */
    public static String getLineNum(Integer switchNo) {
        return "4-" + switchNo;
    }

    /** 急停 */
    public static String getEStopNum(int eStopNo) {
        return "5-" + eStopNo;
    }
}
