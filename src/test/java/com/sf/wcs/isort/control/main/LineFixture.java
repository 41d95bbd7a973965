/*
 * Starts the whole program once per JVM against temporary settings and a temporary database, with
 * test-owned loopback sockets in place of its PLC, WMS and box peers, and offers helpers that
 * drive the JavaFX UI from a test thread. start writes the config, loads it and opens the main
 * window. It then accepts the program's two PLC connections as Peer objects, which tests read and
 * write as newline-delimited JSON. Every UI helper goes through fx, which queues work on the FX
 * thread and blocks for its result, so none of them may be called from the FX thread itself. Most
 * checks poll with eventually because the program reacts asynchronously.
 */
package com.sf.wcs.isort.control.main;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sf.isort.cbs.common.BSConfigManager;
import com.sf.isort.cbs.map.SortMap;
import com.sf.isort.support.db.BaseDao;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.common.Constant;
import com.sf.wcs.isort.Launcher;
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

import static org.junit.Assert.assertTrue;

/**
 * The program as a user starts it (settings, caches, main window through the splash controller), with loopback
 * peers playing the PLC (both ports), the WMS and a box controller.
 */
public class LineFixture {
    /**
     * The running main controller; once set, later calls to start return it at once, so every test
     * class shares one program.
     */
    public static MainController main;
    /**
     * Test side of the PLC request link; LinkTest replaces it whenever the program connects again.
     */
    public static Peer plcReq;
    /**
     * Test side of the PLC state link, used to push state messages into the program and read what
     * it sends.
     */
    public static Peer plcSta;
    /**
     * Kept open so a lost request link can be accepted again on the same port.
     */
    public static ServerSocket plcReqServer;
    /**
     * A port found free and then released, so the program can bind its own WMS listener there.
     */
    public static int wmsPort;
    public static File dir;

    /** Settings for the run; tests may add keys before {@link #start()}. */
    public static String extraConfig = "";

    /**
     * Synchronized so concurrent callers cannot start two programs. The steps run in a fixed
     * order: sockets first so their ports go into the config, then the static paths, then loading,
     * then the window. Accept comes last; a connection made earlier waits in the server socket's
     * backlog.
     */
    public static synchronized MainController start() throws Exception {
        if (main != null) {
            return main;
        }
        dir = Files.createTempDirectory("isort").toFile();
        // The two PLC listeners are bound on ephemeral ports before the config is written, so
        // their real ports can go into it.
        ServerSocket req = new ServerSocket(0);
        ServerSocket sta = new ServerSocket(0);
        // The WMS port is held only long enough to read its number; the socket is closed so the
        // program itself can listen on it.
        try (ServerSocket free = new ServerSocket(0)) {
            wmsPort = free.getLocalPort();
        }
        File config = new File(dir, "config.properties");
        try (Writer w = new FileWriter(config)) {
            // The flowMap value escapes its colons as the properties format needs; extraConfig
            // goes last and is read only by the first start.
            w.write("plcHost=127.0.0.1\nplcReqPort=" + req.getLocalPort() + "\nplcStatePort=" + sta.getLocalPort()
                    + "\nwmsPort=" + wmsPort + "\nmccMode=close\nmqtt-mode=close\naisheetStatus=close\nsortType=0"
                    + "\nmaxLoops=1\nmaxScan=1\nflowMap=65280\\:19,20;65521\\:18;65518\\:17;65281\\:16;65284\\:15\n"
                    + extraConfig);
        }
        // Points the program's settings file and its SQLite database at the temp directory before
        // the loading calls below.
        Constant.CONFIG_PATH = config.getPath();
        BaseDao.DB_URL = "jdbc:sqlite:" + new File(dir, "isort.db").getPath();
        Configuration.getInstance().loadProperties(Constant.CONFIG_PATH);
        BSConfigManager.getInstance().setConfig(Configuration.getInstance());
        SortMap.getInstance().load();
        new Launcher().init();
        startFx();
        // The main window is built on the FX thread, so startFx must already have run.
        main = fx(SplashController::showMainWindow);
        // Both accepts give up with SocketTimeoutException if the program has not connected within
        // 10 s.
        req.setSoTimeout(10000);
        sta.setSoTimeout(10000);
        plcReqServer = req;
        plcReq = new Peer(req.accept());
        plcSta = new Peer(sta.accept());
        return main;
    }

    public static void startFx() {
        try {
            // startup throws IllegalStateException when the toolkit is already running, so
            // repeated calls do no harm.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // toolkit already running
        }
        // Keeps the toolkit alive after the last window closes, since the helpers hide windows
        // between tests.
        Platform.setImplicitExit(false);
    }

    /** Runs on the FX thread and waits for the result. */
    public static <T> T fx(Callable<T> task) throws Exception {
        // The future carries either the task's value or its exception back to the waiting caller.
        // get wraps that exception in ExecutionException and throws TimeoutException after 20 s.
        // Calling fx on the FX thread also ends in that timeout, because the queued task cannot
        // run while that thread waits.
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

    /** The fill of a map element, once the map page has drawn it. */
    public static String fill(String id) throws Exception {
        // The script yields the element's fill, or an empty string when no element has that id
        // yet; an element without a fill attribute yields null, which comes back as the string
        // "null".
        String script = "(function(){var e=document.getElementById('" + id + "');return e?e.getAttribute('fill'):'';})()";
        // Waits up to 5 s for the element to exist; the result of the wait is ignored, so a
        // missing element is still read below and gives "".
        eventually(() -> !"".equals(fx(() -> main.mapController.browser.getWebEngine().executeScript(script))));
        // Gives redraws already under way a moment before the fill is read.
        Thread.sleep(300);
        return String.valueOf(fx(() -> main.mapController.browser.getWebEngine().executeScript(script)));
    }

    /** The text of a Text or Labeled node of the main window. */
    public static String text(String fxId) throws Exception {
        return fx(() -> {
            // lookup searches the main scene only; a missing id gives a NullPointerException, and
            // a node that is neither Text nor Labeled gives a ClassCastException.
            javafx.scene.Node node = main.body_pane.getScene().getRoot().lookup("#" + fxId);
            return node instanceof javafx.scene.text.Text ? ((javafx.scene.text.Text) node).getText()
                    : ((javafx.scene.control.Labeled) node).getText();
        });
    }

    /** The first node of the type in any showing window that matches (FX thread). */
    public static <T extends javafx.scene.Node> T find(Class<T> type, Predicate<T> match) {
        // Windows are tried in the toolkit's list order, and each tree depth-first with a parent
        // before its children, so the first match wins.
        for (javafx.stage.Window window : javafx.stage.Window.getWindows()) {
            if (window.isShowing() && window.getScene() != null) {
                T found = find(window.getScene().getRoot(), type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends javafx.scene.Node> T find(javafx.scene.Node node, Class<T> type, Predicate<T> match) {
        // Tests the node itself before any of its children.
        if (type.isInstance(node) && match.test(type.cast(node))) {
            return type.cast(node);
        }
        if (node instanceof javafx.scene.Parent) {
            for (javafx.scene.Node child : ((javafx.scene.Parent) node).getChildrenUnmodifiable()) {
                T found = find(child, type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * && binds tighter than ||, so a node passes either as a Text with matching text or as a
     * Labeled with non-null matching text; only Labeled text is null-checked.
     */
    private static Predicate<javafx.scene.Node> saying(Predicate<String> text) {
        return n -> n instanceof javafx.scene.text.Text && text.test(((javafx.scene.text.Text) n).getText())
                || n instanceof javafx.scene.control.Labeled && ((javafx.scene.control.Labeled) n).getText() != null
                && text.test(((javafx.scene.control.Labeled) n).getText());
    }

    /** Whether a showing window holds a Text or Labeled with this text. */
    public static boolean shows(String text) throws Exception {
        return shows(text::equals);
    }

    /** Whether a showing window holds a Text or Labeled whose text matches. */
    public static boolean shows(Predicate<String> text) throws Exception {
        // Returns false after the 5 s poll instead of throwing, so callers assert on the result.
        return eventually(() -> fx(() -> find(javafx.scene.Node.class, saying(text)) != null));
    }

    /** Hides the windows that show this text (an alert read by the test). */
    public static void dismiss(String text) throws Exception {
        fx(() -> {
            // The window list is copied because hiding a window removes it from the live list
            // being walked.
            new java.util.ArrayList<>(javafx.stage.Window.getWindows()).stream().filter(w -> w.getScene() != null
                    && find(w.getScene().getRoot(), javafx.scene.Node.class, saying(text::equals)) != null).forEach(javafx.stage.Window::hide);
            return null;
        });
    }

    /** Presses the button with this text in a showing window. */
    public static void press(String text) throws Exception {
        // The first lookup waits up to 5 s for the button to appear and fails the test with its
        // text otherwise; the button is then found again on the FX thread to fire it.
        assertTrue(text, eventually(() -> fx(() -> find(javafx.scene.control.ButtonBase.class, b -> text.equals(b.getText())) != null)));
        fx(() -> {
            javafx.scene.control.ButtonBase button = find(javafx.scene.control.ButtonBase.class, b -> text.equals(b.getText()));
            button.fire();
            // some buttons answer the mouse click rather than the action
            click(button);
            return null;
        });
    }

    /** Loads a settings tab the way the settings dialog does, in its own window. */
    public static com.sf.wcs.isort.control.BaseControl tab(String fxml) throws Exception {
        return LineFixture.fx(() -> {
            // The path is resolved on the classpath relative to LineFixture, so a leading slash
            // makes it absolute.
            javafx.fxml.FXMLLoader loader = new javafx.fxml.FXMLLoader(LineFixture.class.getResource(fxml));
            javafx.stage.Stage stage = new javafx.stage.Stage();
            stage.setScene(new javafx.scene.Scene(loader.load()));
            // Showing the stage puts the tab among the showing windows that find searches.
            stage.show();
            return loader.getController();
        });
    }

    public static void set(String id, String text) throws Exception {
        LineFixture.fx(() -> {
            // Uses the first TextField with this id in any showing window; if there is none, this
            // throws a NullPointerException.
            LineFixture.find(javafx.scene.control.TextField.class, f -> id.equals(f.getId())).setText(text);
            return null;
        });
    }

    public static void click(javafx.scene.Node node) {
        // A synthetic single click of the primary button at 0,0 with no modifier keys and no pick
        // result; callers run it on the FX thread.
        javafx.event.Event.fireEvent(node, new javafx.scene.input.MouseEvent(javafx.scene.input.MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, javafx.scene.input.MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null));
    }


    /** Picks an entry of the main menu the way a user does; does not wait, since 设置 blocks. */
    public static void menu(String entry) {
        // Queued without waiting, so callers follow it with a polling check such as shows or
        // window.
        Platform.runLater(() -> {
            click(LineFixture.main.body_pane.getScene().lookup("#optionsBurger"));
            // Takes the first JFXListView in any showing window as the list the burger opened; if
            // no label matches, nothing is selected but the list is still clicked.
            com.jfoenix.controls.JFXListView<javafx.scene.control.Label> list = find(com.jfoenix.controls.JFXListView.class, l -> true);
            list.getItems().stream().filter(l -> entry.equals(l.getText())).findFirst()
                    .ifPresent(l -> list.getSelectionModel().select(l));
            click(list);
        });
    }

    /** Closes every window but the main one. */
    public static void closeDialogs() throws Exception {
        fx(() -> {
            // Hides every window except the main stage, including settings tabs and alerts left by
            // a test.
            new java.util.ArrayList<>(javafx.stage.Window.getWindows()).stream()
                    .filter(w -> w != main.getMainStage()).forEach(javafx.stage.Window::hide);
            return null;
        });
    }

    /** Lets queued FX work run. */
    public static void flushFx() throws Exception {
        // runLater runs tasks in order, so once an empty task has run, all FX work queued before
        // it has run too.
        fx(() -> null);
    }

    /** Polls until the condition holds (5 s). */
    public static boolean eventually(Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms for 5 s; false or null means not yet, while an exception thrown by the
        // condition ends the wait at once.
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
            // A 200 ms read timeout lets the read loops wake often and check their own deadlines.
            socket.setSoTimeout(200);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        /**
         * Retries every 100 ms for up to 10 s while the program's listener is not up yet, then
         * rethrows the last failure.
         */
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
            // Each message is one JSON line; flushing sends it at once.
            out.write(json + "\n");
            out.flush();
        }

        /** The next line of the given type within 5 s, skipping others; null if none. */
        public JSONObject expect(String type) throws IOException {
            return expect(type, 5000, m -> true);
        }

        /**
         * Lines of other types, or lines failing the match, are read and dropped. End of stream or
         * the deadline gives null, and a line that is not JSON throws from the parser. The
         * deadline is checked only between reads, so with the 200 ms read timeout the wait can run
         * up to that much past millis.
         */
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

        /** Whether the program closes this link within 5 s. */
        public boolean closed() throws IOException {
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end) {
                try {
                    // End of stream and any other IOException both count as the link being closed;
                    // lines that still arrive are discarded.
                    if (in.readLine() == null) {
                        return true;
                    }
                } catch (SocketTimeoutException e) {
                    // keep waiting
                } catch (IOException e) {
                    return true;
                }
            }
            return false;
        }

        /** Drops whatever has arrived so far. */
        public void drain() throws IOException {
            // The match never accepts, so every line arriving in 300 ms is read and thrown away;
            // it stops early only at end of stream.
            expect("-", 300, m -> false);
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
