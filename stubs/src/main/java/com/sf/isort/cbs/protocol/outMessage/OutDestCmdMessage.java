/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.cbs.protocol.outMessage;

public class OutDestCmdMessage {
    private final int scanNo;
    private final long pkgSn;
    private final int carNo;
    private final int boxNo;
    private final String waybill;

    public OutDestCmdMessage(int scanNo, long pkgSn, int carNo, int boxNo, String waybill) {
        this.scanNo = scanNo;
        this.pkgSn = pkgSn;
        this.carNo = carNo;
        this.boxNo = boxNo;
        this.waybill = waybill;
    }

    public int getScanNo() {
        return scanNo;
    }

    public long getPkgSn() {
        return pkgSn;
    }

    public int getCarNo() {
        return carNo;
    }

    public int getBoxNo() {
        return boxNo;
    }

    public String getWaybill() {
        return waybill;
    }
}
