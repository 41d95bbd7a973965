/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.support.protocol.convert;

/**
 * 消息转换：返回 null 表示不发送。
 */
public interface MessageConvert<I, O> {
    O convert(I in);
}
