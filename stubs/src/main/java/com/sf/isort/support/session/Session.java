/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.support.session;

import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.protocol.MessageCodec;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * 一条 TCP 连接：write 发送一行 JSON。
 */
public class Session {
    private final String name;
    private final Socket socket;
    private final Writer writer;

    public Session(String name, Socket socket) throws IOException {
        this.name = name;
        this.socket = socket;
        this.writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
    }

    public synchronized boolean write(Object message) {
        String line = MessageCodec.encode(message);
        try {
            writer.write(line);
            writer.write('\n');
            writer.flush();
            LogFactory.sortLogger.info(name + " 发送: " + line);
            return true;
        } catch (IOException e) {
            LogFactory.sortLogger.info(name + " 发送失败: " + line);
            return false;
        }
    }

    public String getName() {
        return name;
    }

    public Socket getSocket() {
        return socket;
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
