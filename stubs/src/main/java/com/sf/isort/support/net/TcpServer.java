/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.support.net;

import com.sf.isort.support.event.Event;
import com.sf.isort.support.listener.EventListener;
import com.sf.isort.support.listener.MessageListener;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.protocol.InMessage;
import com.sf.isort.support.session.Session;
import com.sf.isort.support.session.SessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * TCP 服务：监听端口，每个对端一个会话。perPeer 为 true 时会话以对端地址为名，否则以服务名为名（最新的对端）。
 */
public class TcpServer<T extends InMessage> {
    private final String name;
    private final int port;
    private final String inPackage;
    private final Class<T> base;
    private final MessageListener<T> messageListener;
    private final EventListener<Event> eventListener;
    private final SessionManager sessionManager;
    private final boolean perPeer;
    private final Set<Session> peers = ConcurrentHashMap.newKeySet();
    private volatile ServerSocket serverSocket;
    private volatile boolean closed = false;

    protected TcpServer(String name, int port, String inPackage, Class<T> base, MessageListener<T> messageListener,
                        EventListener<Event> eventListener, SessionManager sessionManager, boolean perPeer) {
        this.name = name;
        this.port = port;
        this.inPackage = inPackage;
        this.base = base;
        this.messageListener = messageListener;
        this.eventListener = eventListener;
        this.sessionManager = sessionManager;
        this.perPeer = perPeer;
    }

    public void start() {
        try {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(port));
            serverSocket = server;
        } catch (IOException e) {
            LogFactory.sortLogger.info(name + " 服务启动失败，端口 " + port + ": " + e.getMessage());
            fire(Event.Type.CLOSED);
            return;
        }
        LogFactory.sortLogger.info(name + " 服务监听端口 " + port);
        fire(Event.Type.LISTENING);
        Thread acceptor = new Thread(this::accept, name + "-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void accept() {
        while (!closed) {
            try {
                Socket socket = serverSocket.accept();
                Thread reader = new Thread(() -> serve(socket), name + "-peer");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                break;
            }
        }
    }

    private void serve(Socket socket) {
        String key = perPeer ? name + "@" + socket.getRemoteSocketAddress() : name;
        Session session;
        try {
            session = new Session(key, socket);
        } catch (IOException e) {
            return;
        }
        peers.add(session);
        sessionManager.putSession(key, session);
        LogFactory.sortLogger.info(name + " 对端接入: " + socket.getRemoteSocketAddress());
        fire(Event.Type.CONNECTED);
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                TcpClient.receive(name, line, inPackage, base, messageListener::onMessage);
            }
        } catch (IOException ignored) {
        } finally {
            peers.remove(session);
            sessionManager.removeSession(key, session);
            session.close();
            LogFactory.sortLogger.info(name + " 对端断开: " + socket.getRemoteSocketAddress());
            fire(Event.Type.DISCONNECTED);
        }
    }

    private void fire(Event.Type type) {
        if (eventListener != null) {
            eventListener.onEvent(new Event(name, type));
        }
    }

    public void shutdown() {
        closed = true;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
        peers.forEach(Session::close);
        fire(Event.Type.CLOSED);
    }
}
