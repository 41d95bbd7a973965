/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.support.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * 平台替身：java PlatformServer [端口 8088] [目录 ./platform]
 * GET /upgrade 答 <目录>/upgrade.json；GET /files/<名> 给出 <目录>/files/<名>；
 * POST /log 存为 <目录>/uploads/<name 参数>。
 */
public class PlatformServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        Path folder = Path.of(args.length > 1 ? args[1] : "platform");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/upgrade", ex -> sendFile(ex, folder.resolve("upgrade.json")));
        server.createContext("/files/", ex -> sendFile(ex, folder.resolve("files").resolve(ex.getRequestURI().getPath().substring("/files/".length()))));
        server.createContext("/log", ex -> {
            Path dir = Files.createDirectories(folder.resolve("uploads"));
            try (InputStream in = ex.getRequestBody()) {
                Files.copy(in, dir.resolve(query(ex, "name")), StandardCopyOption.REPLACE_EXISTING);
            }
            send(ex, 200, new byte[0]);
        });
        server.start();
        System.out.println("platform stand-in: http://127.0.0.1:" + port + " folder " + folder.toAbsolutePath());
    }

    private static void sendFile(HttpExchange ex, Path file) throws IOException {
        if (Files.isRegularFile(file)) {
            send(ex, 200, Files.readAllBytes(file));
        } else {
            send(ex, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String query(HttpExchange ex, String key) {
        for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(key) && kv.length == 2) {
                return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
