/*
 * Keeps per-unload records in a local cache keyed by an Integer. Each value is a Result holding
 * the car number, the waybill number, whether the latest unload succeeded, and its time. Launcher
 * registers this cache without an explicit key, unlike the other caches it creates.
 */
package com.sf.wcs.isort.cache;

import com.sf.isort.support.cache.LocalCache;

/**
 * 获取正常的当次卸货信息
 */
public class UnloadCache extends LocalCache<Integer, UnloadCache.Result> {

    /**
     * A plain mutable bean: after the no-argument constructor, carNo and unloadTime are 0,
     * lastResult is false and waybillNo is null.
     */
    public static class Result {
        private int carNo;       // 车号
        private String waybillNo; // 运单号
        private boolean lastResult; // 最后一次卸货结果
        private long unloadTime; // 卸货时间

        public Result() {
        }

        public int getCarNo() {
            return carNo;
        }

        public void setCarNo(int carNo) {
            this.carNo = carNo;
        }

        public String getWaybillNo() {
            return waybillNo;
        }

        public void setWaybillNo(String waybillNo) {
            this.waybillNo = waybillNo;
        }

        public boolean isLastResult() {
            return lastResult;
        }

        public void setLastResult(boolean lastResult) {
            this.lastResult = lastResult;
        }

        public long getUnloadTime() {
            return unloadTime;
        }

        public void setUnloadTime(long unloadTime) {
            this.unloadTime = unloadTime;
        }
    }
}
