/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.cbs.protocol.outMessage;

public class OutEmptyPackageMessage {

    public OutEmptyPackageMessage() {
    }
}
