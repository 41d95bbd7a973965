/*
 * Holds one static car lock cache that any code can reach directly.
 */
package com.sf.wcs.isort.status;

/**
 * 设备状态缓存
 */
public class StatusCache {
    public static CarLockedCache carStatusCache = new CarLockedCache();
}
