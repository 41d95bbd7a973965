/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.mcc.protocol;

import com.sf.isort.support.protocol.InMessage;

/**
 * 集控发来的消息（没有专门的消息类时按本类解析）
 */
public class InMccMessage extends InMessage {
}
