/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.wms.server;

import com.sf.isort.support.event.Event;
import com.sf.isort.support.listener.EventListener;
import com.sf.isort.support.listener.MessageListener;
import com.sf.isort.support.net.TcpServer;
import com.sf.isort.wms.protocol.InWMSMessage;
import com.sf.isort.wms.session.WMSSessionManager;

/**
 * WMS 服务：最新接入的 WMS 登记为会话 "WMS"
 */
public class WMSServer extends TcpServer<InWMSMessage> {

    public WMSServer(String name, int port, MessageListener<InWMSMessage> messageListener,
                     EventListener<Event> eventListener) {
        super(name, port, "com.sf.isort.wms.protocol.inMessage", InWMSMessage.class, messageListener, eventListener,
                WMSSessionManager.getInstance(), false);
    }
}
