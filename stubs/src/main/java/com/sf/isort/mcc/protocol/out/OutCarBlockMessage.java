/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.mcc.protocol.out;

import com.alibaba.fastjson.annotation.JSONField;
import com.sf.isort.mcc.protocol.OutMccMessage;
import java.util.List;

public class OutCarBlockMessage extends OutMccMessage {
    private final String lineNo;
    private final int type;
    private final List<Integer> carList;

    public OutCarBlockMessage(String lineNo, int type, List<Integer> carList) {
        this.lineNo = lineNo;
        this.type = type;
        this.carList = carList;
    }

    public String getLineNo() {
        return lineNo;
    }

    @JSONField(name = "blockType")
    public int getType() {
        return type;
    }

    public List<Integer> getCarList() {
        return carList;
    }
}
