/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.cbs.protocol.inMessage;

import com.sf.isort.cbs.protocol.InPLCMessage;

public class InSortResultMessage extends InPLCMessage {
    private int result;
    private int expBoxNo;
    private int actBoxNo;
    private long pkgSn;
    private int sn;
    private int carNo;
    private String wayBillNo;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getExpBoxNo() {
        return expBoxNo;
    }

    public void setExpBoxNo(int expBoxNo) {
        this.expBoxNo = expBoxNo;
    }

    public int getActBoxNo() {
        return actBoxNo;
    }

    public void setActBoxNo(int actBoxNo) {
        this.actBoxNo = actBoxNo;
    }

    public long getPkgSn() {
        return pkgSn;
    }

    public void setPkgSn(long pkgSn) {
        this.pkgSn = pkgSn;
    }

    public int getSn() {
        return sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public int getCarNo() {
        return carNo;
    }

    public void setCarNo(int carNo) {
        this.carNo = carNo;
    }

    public String getWayBillNo() {
        return wayBillNo;
    }

    public void setWayBillNo(String wayBillNo) {
        this.wayBillNo = wayBillNo;
    }
}
