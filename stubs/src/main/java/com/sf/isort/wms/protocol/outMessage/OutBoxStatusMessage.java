/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.wms.protocol.outMessage;

public class OutBoxStatusMessage {
    private final int boxNo;
    private final int status;

    public OutBoxStatusMessage(int boxNo, int status) {
        this.boxNo = boxNo;
        this.status = status;
    }

    public int getBoxNo() {
        return boxNo;
    }

    public int getStatus() {
        return status;
    }
}
