/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.wms.protocol;

import com.sf.isort.support.protocol.InMessage;

/**
 * WMS 发来的消息
 */
public abstract class InWMSMessage extends InMessage {
}
