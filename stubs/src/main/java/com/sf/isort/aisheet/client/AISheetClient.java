/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.aisheet.client;

import com.sf.isort.aisheet.protocol.InAISheetMessage;
import com.sf.isort.support.event.Event;
import com.sf.isort.support.listener.EventListener;
import com.sf.isort.support.listener.MessageListener;
import com.sf.isort.support.net.TcpClient;

/**
 * AI 面单识别客户端
 */
public class AISheetClient extends TcpClient<InAISheetMessage> {

    public AISheetClient(String name, String host, int port, MessageListener<InAISheetMessage> messageListener,
                         EventListener<Event> eventListener) {
        super(name, host, port, "com.sf.isort.aisheet.protocol.inMessage", InAISheetMessage.class, messageListener,
                eventListener, null);
    }
}
