/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.mcc.client;

import com.sf.isort.mcc.protocol.InMccMessage;
import com.sf.isort.support.event.Event;
import com.sf.isort.support.listener.EventListener;
import com.sf.isort.support.listener.MessageListener;
import com.sf.isort.support.net.TcpClient;

/**
 * 集控客户端
 */
public class MccClient extends TcpClient<InMccMessage> {

    public MccClient(String name, String host, int port, MessageListener<InMccMessage> messageListener,
                     EventListener<Event> eventListener) {
        super(name, host, port, "com.sf.isort.mcc.protocol", InMccMessage.class, messageListener, eventListener, null);
    }
}
