/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.wms.protocol.outMessage;

public class OutUnloadMessage {
    private final long carSeq;
    private final int actBoxNo;
    private final String waybill;
    private final int result;
    private final int door;
    private final int loopCount;
    private final int carNo;

    public OutUnloadMessage(long carSeq, int actBoxNo, String waybill, int result, int door, int loopCount, int carNo) {
        this.carSeq = carSeq;
        this.actBoxNo = actBoxNo;
        this.waybill = waybill;
        this.result = result;
        this.door = door;
        this.loopCount = loopCount;
        this.carNo = carNo;
    }

    public long getCarSeq() {
        return carSeq;
    }

    public int getActBoxNo() {
        return actBoxNo;
    }

    public String getWaybill() {
        return waybill;
    }

    public int getResult() {
        return result;
    }

    public int getDoor() {
        return door;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public int getCarNo() {
        return carNo;
    }
}
