/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.box.protocol.inMessage;

import com.sf.isort.box.protocol.InBoxMessage;
import java.util.List;

public class InBoxGroupMessage extends InBoxMessage {
    private List<Integer> boxList;

    public List<Integer> getBoxList() {
        return boxList;
    }

    public void setBoxList(List<Integer> boxList) {
        this.boxList = boxList;
    }
}
