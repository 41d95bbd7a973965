/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.cbs.protocol.inMessage;

import com.sf.isort.cbs.protocol.InPLCMessage;
import java.util.Map;

public class InBoxStateMessage extends InPLCMessage {
    private Map<Integer, Integer> boxStateMap;

    public Map<Integer, Integer> getBoxStateMap() {
        return boxStateMap;
    }

    public void setBoxStateMap(Map<Integer, Integer> boxStateMap) {
        this.boxStateMap = boxStateMap;
    }
}
