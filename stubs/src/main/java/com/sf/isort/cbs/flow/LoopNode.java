/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.cbs.flow;

import com.sf.isort.cbs.common.BSConfig;
import com.sf.isort.cbs.common.BSConfigManager;
import org.apache.commons.lang3.StringUtils;

/**
 * 小车上一件快件的环流记录：条码、扫描点、扫描次数与圈数。创建时记录时间。
 */
public class LoopNode {
    private String barcode;
    private int carNo;
    private int scanNo;
    private long pkgSN;
    private boolean requested;
    private long time = System.currentTimeMillis();
    private int scanCount = 1;
    private int loopCount;
    private boolean complementCodeFlag;

    /** 空条码、含 noread（不分大小写）或含 EEEEEEEEEEEE 为未读 */
    public boolean isNoRead() {
        return StringUtils.isEmpty(barcode) || StringUtils.containsIgnoreCase(barcode, "noread")
                || barcode.contains("EEEEEEEEEEEE");
    }

    /** 超过配置的最大圈数或最大扫描次数 */
    public boolean isExcelled() {
        BSConfig config = BSConfigManager.getInstance().getConfig();
        return loopCount > config.getMaxLoops() || scanCount > config.getMaxScan();
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int getCarNo() {
        return carNo;
    }

    public void setCarNo(int carNo) {
        this.carNo = carNo;
    }

    public int getScanNo() {
        return scanNo;
    }

    public void setScanNo(int scanNo) {
        this.scanNo = scanNo;
    }

    public long getPkgSN() {
        return pkgSN;
    }

    public void setPkgSN(long pkgSN) {
        this.pkgSN = pkgSN;
    }

    public boolean isRequested() {
        return requested;
    }

    public void setRequested(boolean requested) {
        this.requested = requested;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getScanCount() {
        return scanCount;
    }

    public void setScanCount(int scanCount) {
        this.scanCount = scanCount;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public boolean isComplementCodeFlag() {
        return complementCodeFlag;
    }

    public void setComplementCodeFlag(boolean complementCodeFlag) {
        this.complementCodeFlag = complementCodeFlag;
    }
}
