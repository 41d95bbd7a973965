/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.support.net;

import com.sf.isort.support.event.Event;
import com.sf.isort.support.listener.EventListener;
import com.sf.isort.support.listener.MessageListener;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.protocol.InMessage;
import com.sf.isort.support.protocol.MessageCodec;
import com.sf.isort.support.session.Session;
import com.sf.isort.support.session.SessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/**
 * TCP 客户端：后台线程连接，断开或连不上时每隔几秒重连，直到 close()。
 */
public class TcpClient<T extends InMessage> {
    public static long retryMillis = 3000;

    private final String name;
    private final String host;
    private final int port;
    private final String inPackage;
    private final Class<T> base;
    private final MessageListener<T> messageListener;
    private final EventListener<Event> eventListener;
    private final SessionManager sessionManager;
    private volatile boolean closed = false;
    private volatile Session session;
    private Thread thread;

    protected TcpClient(String name, String host, int port, String inPackage, Class<T> base,
                        MessageListener<T> messageListener, EventListener<Event> eventListener,
                        SessionManager sessionManager) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.inPackage = inPackage;
        this.base = base;
        this.messageListener = messageListener;
        this.eventListener = eventListener;
        this.sessionManager = sessionManager;
    }

    public synchronized void connect() {
        if (thread != null) {
            return;
        }
        thread = new Thread(this::run, name + "-client");
        thread.setDaemon(true);
        thread.start();
    }

    private void run() {
        while (!closed) {
            fire(Event.Type.CONNECTING);
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, port), 3000);
                Session current = new Session(name, socket);
                session = current;
                if (closed) {
                    break;
                }
                if (sessionManager != null) {
                    sessionManager.putSession(name, current);
                }
                LogFactory.sortLogger.info(name + " 已连接 " + host + ":" + port);
                fire(Event.Type.CONNECTED);
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        receive(name, line, inPackage, base, this::received);
                    }
                } finally {
                    session = null;
                    if (sessionManager != null) {
                        sessionManager.removeSession(name, current);
                    }
                    fire(Event.Type.DISCONNECTED);
                }
            } catch (IOException | RuntimeException e) {
                LogFactory.sortLogger.info(name + " 连接 " + host + ":" + port + " 失败: " + e.getMessage());
            }
            if (!closed) {
                fire(Event.Type.DISCONNECTED);
                try {
                    Thread.sleep(retryMillis);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    /** 一行：记日志，解码，交给 handler；处理异常只记日志，链路不断 */
    static <T> void receive(String name, String line, String inPackage, Class<T> base, Consumer<T> handler) {
        if (line.trim().isEmpty()) {
            return;
        }
        LogFactory.sortLogger.info(name + " 收到: " + line);
        T message = MessageCodec.decode(line, inPackage, base);
        if (message != null) {
            try {
                handler.accept(message);
            } catch (RuntimeException e) {
                LogFactory.otherLogger.error(name + " 处理消息异常: " + line, e);
            }
        }
    }

    /** 收到一条消息：交给消息监听 */
    protected void received(T message) {
        if (messageListener != null) {
            messageListener.onMessage(message);
        }
    }

    /** 关闭之后旧连接不再报告，免得盖过新连接的状态 */
    private void fire(Event.Type type) {
        if (eventListener != null && !closed) {
            eventListener.onEvent(new Event(name, type));
        }
    }

    /** 通过本客户端的连接发送；未连接时记日志 */
    public boolean write(Object message) {
        Session current = session;
        if (current == null) {
            LogFactory.sortLogger.info(name + " 未连接，消息未发送: " + message.getClass().getSimpleName());
            return false;
        }
        return current.write(message);
    }

    public Session getSession() {
        return session;
    }

    public void close() {
        closed = true;
        Session current = session;
        if (current != null) {
            current.close();
        }
        if (thread != null) {
            thread.interrupt();
        }
        if (eventListener != null) {
            eventListener.onEvent(new Event(name, Event.Type.DISCONNECTED));
        }
    }
}
