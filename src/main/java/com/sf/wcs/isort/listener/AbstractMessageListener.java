/*
 * Dispatches each incoming message to the handler registered for its exact runtime class, then
 * runs a fixed sequence: intercept, setConvert, handle, and finally message.convert. A non-null
 * result from convert goes to the subclass's send.
 */
package com.sf.wcs.isort.listener;

import com.sf.isort.support.listener.MessageListener;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.protocol.InMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.handler.AbstractHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息分发：每种消息一个处理器。未被拦截的消息挂上转换器并处理，转换结果不为空时发送。
 */
public abstract class AbstractMessageListener<T extends InMessage> implements MessageListener<T> {
    protected MainController mainController;
    private final Map<Class<?>, AbstractHandler> handlers = new HashMap<>();

    public AbstractMessageListener(MainController mainController) {
        this.mainController = mainController;
    }

    protected <M extends T> void register(Class<M> messageClass, AbstractHandler<M> handler) {
        handlers.put(messageClass, handler);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onMessage(T message) {
        // The lookup uses getClass, so a subclass of a registered message type finds no handler
        // unless it is registered itself.
        AbstractHandler<T> handler = handlers.get(message.getClass());
        if (handler == null) {
            LogFactory.sortLogger.info("没有处理器: " + message.getClass().getSimpleName());
            return;
        }
        if (handler.intercept(message)) {
            return;
        }
        // setConvert runs before handle and convert, so any converter the handler attaches is in
        // place when the result is produced.
        handler.setConvert(message);
        handler.handle(message);
        Object result = message.convert();
        if (result != null) {
            send(result);
        }
    }

    /**
     * 发送转换结果
     */
    protected abstract void send(Object message);
}
