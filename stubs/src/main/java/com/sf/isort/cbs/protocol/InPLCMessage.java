/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.cbs.protocol;

import com.sf.isort.support.protocol.InMessage;

/**
 * PLC 发来的消息
 */
public abstract class InPLCMessage extends InMessage {
}
