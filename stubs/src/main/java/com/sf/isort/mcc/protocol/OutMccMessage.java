/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.mcc.protocol;

/**
 * 发给集控的消息
 */
public abstract class OutMccMessage {
}
