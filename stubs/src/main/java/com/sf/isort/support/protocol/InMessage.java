/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.support.protocol;

import com.alibaba.fastjson.annotation.JSONField;
import com.sf.isort.support.protocol.convert.MessageConvert;

/**
 * 所有收到的消息的基类：可挂一个转换器，convert() 用它得出要转发的消息。
 */
public abstract class InMessage {
    private MessageConvert convert;

    @JSONField(serialize = false, deserialize = false)
    public void setConvert(MessageConvert convert) {
        this.convert = convert;
    }

    @SuppressWarnings("unchecked")
    public Object convert() {
        return convert == null ? null : convert.convert(this);
    }
}
