/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.wms.protocol.outMessage;

public class OutPrintMessage {
    private final int boxNo;

    public OutPrintMessage(int boxNo) {
        this.boxNo = boxNo;
    }

    public int getBoxNo() {
        return boxNo;
    }
}
