/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.cbs.client;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.protocol.InPLCMessage;
import com.sf.isort.cbs.protocol.inMessage.InBoxGroupMessage;
import com.sf.isort.cbs.protocol.inMessage.InBoxStateMessage;
import com.sf.isort.cbs.protocol.inMessage.InStartMessage;
import com.sf.isort.cbs.session.PLCSessionManager;
import com.sf.isort.support.event.Event;
import com.sf.isort.support.listener.EventListener;
import com.sf.isort.support.listener.MessageListener;
import com.sf.isort.support.net.TcpClient;

/**
 * PLC 客户端：会话以 name 登记在 PLCSessionManager。格口锁定状态与线体号在交给监听之前写入 BSCache。
 */
public class PLCClient extends TcpClient<InPLCMessage> {

    public PLCClient(String name, String host, int port, MessageListener<InPLCMessage> messageListener,
                     EventListener<Event> eventListener) {
        super(name, host, port, "com.sf.isort.cbs.protocol.inMessage", InPLCMessage.class, messageListener,
                eventListener, PLCSessionManager.getInstance());
    }

    @Override
    protected void received(InPLCMessage message) {
        if (message instanceof InBoxGroupMessage) {
            InBoxGroupMessage group = (InBoxGroupMessage) message;
            BSCache.setGroupLocked(group.getBoxList(), group.isLocked());
        } else if (message instanceof InBoxStateMessage) {
            BSCache.setBoxStateBits(((InBoxStateMessage) message).getBoxStateMap());
        } else if (message instanceof InStartMessage) {
            BSCache.setLineNo(((InStartMessage) message).getLineNo());
        }
        super.received(message);
    }
}
