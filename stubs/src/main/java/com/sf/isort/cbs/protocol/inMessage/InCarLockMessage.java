/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.cbs.protocol.inMessage;

import com.alibaba.fastjson.annotation.JSONField;
import com.sf.isort.cbs.protocol.InPLCMessage;

import java.util.List;

/**
 * 被锁小车：carList 为当前全部被锁的小车
 */
public class InCarLockMessage extends InPLCMessage {
    @JSONField(name = "lockType")
    private int type;
    private List<Integer> carList;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Integer> getCarList() {
        return carList;
    }

    public void setCarList(List<Integer> carList) {
        this.carList = carList;
    }
}
