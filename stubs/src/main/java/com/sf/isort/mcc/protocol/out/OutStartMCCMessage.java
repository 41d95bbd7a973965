/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.mcc.protocol.out;

import com.sf.isort.mcc.protocol.OutMccMessage;

public class OutStartMCCMessage extends OutMccMessage {
    private final String lineNo;
    private final String manufacturer;

    public OutStartMCCMessage(String lineNo, String manufacturer) {
        this.lineNo = lineNo;
        this.manufacturer = manufacturer;
    }

    public String getLineNo() {
        return lineNo;
    }

    public String getManufacturer() {
        return manufacturer;
    }
}
