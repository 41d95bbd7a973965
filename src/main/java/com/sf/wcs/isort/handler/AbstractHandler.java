/*
 * Handler for one message type, with no-op defaults for intercept and setConvert; subclasses must
 * supply handle.
 */
package com.sf.wcs.isort.handler;

import com.sf.isort.support.protocol.InMessage;

/**
 * 消息处理器：intercept 返回 true 表示已在此处理完毕；否则挂上转换器，处理，再由监听发送转换结果。
 */
public abstract class AbstractHandler<T extends InMessage> {

    public boolean intercept(T message) {
        return false;
    }

    public void setConvert(T message) {
    }

    public abstract boolean handle(T message);
}
