/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.wms.protocol.inMessage;

import com.sf.isort.wms.protocol.InWMSMessage;
import java.util.List;

public class InDestReqMessage extends InWMSMessage {
    private long respSn;
    private List<Integer> boxNoList;
    private String waybillNo;

    public long getRespSn() {
        return respSn;
    }

    public void setRespSn(long respSn) {
        this.respSn = respSn;
    }

    public List<Integer> getBoxNoList() {
        return boxNoList;
    }

    public void setBoxNoList(List<Integer> boxNoList) {
        this.boxNoList = boxNoList;
    }

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }
}
