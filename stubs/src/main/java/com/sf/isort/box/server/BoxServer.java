/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.box.server;

import com.sf.isort.box.protocol.InBoxMessage;
import com.sf.isort.box.session.BoxSessionManager;
import com.sf.isort.support.event.Event;
import com.sf.isort.support.listener.EventListener;
import com.sf.isort.support.listener.MessageListener;
import com.sf.isort.support.net.TcpServer;

/**
 * 格口控制器服务：每个接入的控制器一个会话
 */
public class BoxServer extends TcpServer<InBoxMessage> {

    public BoxServer(String name, int port, MessageListener<InBoxMessage> messageListener,
                     EventListener<Event> eventListener) {
        super(name, port, "com.sf.isort.box.protocol.inMessage", InBoxMessage.class, messageListener, eventListener,
                BoxSessionManager.getInstance(), true);
    }
}
