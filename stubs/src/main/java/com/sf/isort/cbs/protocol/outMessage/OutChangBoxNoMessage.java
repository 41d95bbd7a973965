/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.cbs.protocol.outMessage;

public class OutChangBoxNoMessage {
    private final int boxNo;
    private final int newBoxNo;

    public OutChangBoxNoMessage(int boxNo, int newBoxNo) {
        this.boxNo = boxNo;
        this.newBoxNo = newBoxNo;
    }

    public int getBoxNo() {
        return boxNo;
    }

    public int getNewBoxNo() {
        return newBoxNo;
    }
}
