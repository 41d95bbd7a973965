/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.cbs.protocol.inMessage;

import com.sf.isort.cbs.protocol.InPLCMessage;

public class InStartMessage extends InPLCMessage {
    private String lineNo;
    private String manufacturer;
    private String mapVersion;
    private String faultVersion;
    private String boxLayoutVersion;

    public String getLineNo() {
        return lineNo;
    }

    public void setLineNo(String lineNo) {
        this.lineNo = lineNo;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getMapVersion() {
        return mapVersion;
    }

    public void setMapVersion(String mapVersion) {
        this.mapVersion = mapVersion;
    }

    public String getFaultVersion() {
        return faultVersion;
    }

    public void setFaultVersion(String faultVersion) {
        this.faultVersion = faultVersion;
    }

    public String getBoxLayoutVersion() {
        return boxLayoutVersion;
    }

    public void setBoxLayoutVersion(String boxLayoutVersion) {
        this.boxLayoutVersion = boxLayoutVersion;
    }
}
