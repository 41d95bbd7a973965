/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.box.protocol;

import com.sf.isort.support.protocol.InMessage;

/**
 * 格口控制器发来的消息
 */
public abstract class InBoxMessage extends InMessage {
}
