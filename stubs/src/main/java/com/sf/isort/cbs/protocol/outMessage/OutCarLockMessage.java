/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.cbs.protocol.outMessage;

import com.alibaba.fastjson.annotation.JSONField;
import java.util.List;

public class OutCarLockMessage {
    private final int type;
    private final List<Integer> carList;

    public OutCarLockMessage(int type, List<Integer> carList) {
        this.type = type;
        this.carList = carList;
    }

    @JSONField(name = "lockType")
    public int getType() {
        return type;
    }

    public List<Integer> getCarList() {
        return carList;
    }
}
