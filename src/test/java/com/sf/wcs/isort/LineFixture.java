package com.sf.wcs.isort;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sf.isort.cbs.common.BSConfigManager;
import com.sf.isort.cbs.map.SortMap;
import com.sf.isort.support.db.BaseDao;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.common.Constant;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.control.splash.SplashController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javafx.application.Platform;

/**
 * The program as a user starts it (settings, caches, main window through the splash controller), with loopback
 * peers playing the PLC (both ports), the WMS and a box controller.
 */
public class LineFixture {
    public static MainController main;
    public static Peer plcReq;
    public static Peer plcSta;
    public static int wmsPort;
    public static File dir;

    /** Settings for the run; tests may add keys before {@link #start()}. */
    public static String extraConfig = "";

    public static synchronized MainController start() throws Exception {
        if (main != null) {
            return main;
        }
        dir = Files.createTempDirectory("isort").toFile();
        ServerSocket req = new ServerSocket(0);
        ServerSocket sta = new ServerSocket(0);
        try (ServerSocket free = new ServerSocket(0)) {
            wmsPort = free.getLocalPort();
        }
        File config = new File(dir, "config.properties");
        try (Writer w = new FileWriter(config)) {
            w.write("plcHost=127.0.0.1\nplcReqPort=" + req.getLocalPort() + "\nplcStatePort=" + sta.getLocalPort()
                    + "\nwmsPort=" + wmsPort + "\nmccMode=close\nmqtt-mode=close\naisheetStatus=close\nsortType=0"
                    + "\nmaxLoops=1\nmaxScan=1\nflowMap=65280\\:19,20;65521\\:18;65518\\:17;65281\\:16;65284\\:15\n"
                    + extraConfig);
        }
        Constant.CONFIG_PATH = config.getPath();
        BaseDao.DB_URL = "jdbc:sqlite:" + new File(dir, "isort.db").getPath();
        Configuration.getInstance().loadProperties(Constant.CONFIG_PATH);
        BSConfigManager.getInstance().setConfig(Configuration.getInstance());
        SortMap.getInstance().load();
        new Launcher().init();
        startFx();
        main = fx(SplashController::showMainWindow);
        req.setSoTimeout(10000);
        sta.setSoTimeout(10000);
        plcReq = new Peer(req.accept());
        plcSta = new Peer(sta.accept());
        return main;
    }

    public static void startFx() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // toolkit already running
        }
        Platform.setImplicitExit(false);
    }

    /** Runs on the FX thread and waits for the result. */
    public static <T> T fx(Callable<T> task) throws Exception {
        CompletableFuture<T> future = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                future.complete(task.call());
            } catch (Throwable e) {
                future.completeExceptionally(e);
            }
        });
        return future.get(20, TimeUnit.SECONDS);
    }

    /** Lets queued FX work run. */
    public static void flushFx() throws Exception {
        fx(() -> null);
    }

    /** Polls until the condition holds (5 s). */
    public static boolean eventually(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** One end of a link played by the test. */
    public static class Peer implements AutoCloseable {
        final Socket socket;
        final BufferedReader in;
        final Writer out;

        public Peer(Socket socket) throws IOException {
            this.socket = socket;
            socket.setSoTimeout(200);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        public static Peer connect(int port) throws Exception {
            long end = System.currentTimeMillis() + 10000;
            while (true) {
                try {
                    return new Peer(new Socket("127.0.0.1", port));
                } catch (IOException e) {
                    if (System.currentTimeMillis() > end) {
                        throw e;
                    }
                    Thread.sleep(100);
                }
            }
        }

        public void send(String json) throws IOException {
            out.write(json + "\n");
            out.flush();
        }

        /** The next line of the given type within 5 s, skipping others; null if none. */
        public JSONObject expect(String type) throws IOException {
            return expect(type, 5000, m -> true);
        }

        public JSONObject expect(String type, long millis, Predicate<JSONObject> match) throws IOException {
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                try {
                    String line = in.readLine();
                    if (line == null) {
                        return null;
                    }
                    JSONObject json = JSON.parseObject(line);
                    if (type.equals(json.getString("type")) && match.test(json)) {
                        return json;
                    }
                } catch (SocketTimeoutException e) {
                    // keep waiting
                }
            }
            return null;
        }

        /** Drops whatever has arrived so far. */
        public void drain() throws IOException {
            expect("-", 300, m -> false);
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
