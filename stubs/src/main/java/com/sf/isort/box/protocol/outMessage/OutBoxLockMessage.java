/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.box.protocol.outMessage;

import com.alibaba.fastjson.annotation.JSONField;
import java.util.List;

public class OutBoxLockMessage {
    private final int type;
    private final List<Integer> boxList;

    public OutBoxLockMessage(int type, List<Integer> boxList) {
        this.type = type;
        this.boxList = boxList;
    }

    @JSONField(name = "lockType")
    public int getType() {
        return type;
    }

    public List<Integer> getBoxList() {
        return boxList;
    }
}
