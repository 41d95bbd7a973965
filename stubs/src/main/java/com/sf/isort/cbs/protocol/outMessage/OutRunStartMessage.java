/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.cbs.protocol.outMessage;

public class OutRunStartMessage {
    private final int shift;
    private final int speed;

    public OutRunStartMessage(int shift, int speed) {
        this.shift = shift;
        this.speed = speed;
    }

    public int getShift() {
        return shift;
    }

    public int getSpeed() {
        return speed;
    }
}
