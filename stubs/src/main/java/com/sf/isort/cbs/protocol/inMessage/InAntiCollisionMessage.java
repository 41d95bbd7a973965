/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.cbs.protocol.inMessage;

import com.sf.isort.cbs.protocol.InPLCMessage;
import java.util.List;

public class InAntiCollisionMessage extends InPLCMessage {
    private List<Integer> switches;

    public List<Integer> getSwitches() {
        return switches;
    }

    public void setSwitches(List<Integer> switches) {
        this.switches = switches;
    }
}
