/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.wms.protocol.inMessage;

import com.sf.isort.wms.protocol.InWMSMessage;
import java.util.List;

public class InBoxLockOrQueryMessage extends InWMSMessage {
    private List<Integer> boxNoList;
    private int lockType;

    public List<Integer> getBoxNoList() {
        return boxNoList;
    }

    public void setBoxNoList(List<Integer> boxNoList) {
        this.boxNoList = boxNoList;
    }

    public int getLockType() {
        return lockType;
    }

    public void setLockType(int lockType) {
        this.lockType = lockType;
    }
}
