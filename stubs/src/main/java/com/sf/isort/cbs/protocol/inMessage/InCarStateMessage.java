/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.cbs.protocol.inMessage;

import com.sf.isort.cbs.protocol.InPLCMessage;
import java.util.Map;

public class InCarStateMessage extends InPLCMessage {
    private Map<Integer, Integer> carStateMap;

    public Map<Integer, Integer> getCarStateMap() {
        return carStateMap;
    }

    public void setCarStateMap(Map<Integer, Integer> carStateMap) {
        this.carStateMap = carStateMap;
    }
}
