/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.support.utils;

import com.sf.isort.support.Environment;

/**
 * 设备信息。
 */
public class DeviceUtils {
    public static String getDeviceNo() {
        return Environment.getInstance().getDeviceNo();
    }
}
