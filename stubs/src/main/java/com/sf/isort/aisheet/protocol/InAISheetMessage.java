/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.aisheet.protocol;

import com.sf.isort.support.protocol.InMessage;

/**
 * AI 面单识别发来的消息
 */
public abstract class InAISheetMessage extends InMessage {
}
