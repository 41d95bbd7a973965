/*
 * Runs a local platform server and, when the mosquitto binary is present, an MQTT broker with a
 * watcher client. It then starts the shared program pointed at both and checks its upgrade, log
 * upload, version tips, MQTT reports and firmware upgrade. The setup must finish before
 * LineFixture.start, because extraConfig and Environment.PATH only matter for the first start;
 * later calls return the running program. The startup version check is answered during setup, and
 * its results are kept in static fields for the first test.
 */
package com.sf.wcs.isort.control.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.jfoenix.controls.JFXListView;
import com.sf.isort.support.Environment;
import com.sf.isort.support.platform.PlatformServer;
import com.sf.isort.upgrade.ui.DownloadDialog;
import com.sf.wcs.isort.control.main.LineFixture.Peer;
import com.sf.wcs.isort.control.upgrade.PLCUpgradeController;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import javafx.application.Platform;

import util.MqttUtils;

/**
 * The platform (its stand-in server) and the MQTT broker (Debian's mosquitto, when installed): version check and
 * download, log upload, online reports, configuration version tips and firmware upgrade.
 */
public class PlatformTest {
    static File platform;
    static Process broker;
    static MqttClient watcher;
    /**
     * Filled from the MQTT callback thread while tests stream it, hence a copy-on-write list; each
     * entry is the topic, a space and the payload.
     */
    static final List<String> topics = new CopyOnWriteArrayList<>();
    /** The versions are checked once per run, on the first start message. */
    static final String START = "{\"type\":\"StartMessage\",\"lineNo\":\"LINE07\",\"manufacturer\":\"ACME\","
            + "\"mapVersion\":\"9.9\",\"faultVersion\":\"1.0\",\"boxLayoutVersion\":\"1.0\"}";
    /**
     * The body of the served update; its MD5 goes into upgrade.json so the download passes the
     * check.
     */
    static final byte[] APP = "new version".getBytes(StandardCharsets.UTF_8);

    /**
     * Binds an ephemeral port and releases it, so a server started later can use that number.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        platform = Files.createTempDirectory("platform").toFile();
        // The server's root directory: files/app.zip is served for download, and upgrade.json
        // describes the update.
        new File(platform, "files").mkdirs();
        Files.write(new File(platform, "files/app.zip").toPath(), APP);
        int port = freePort();
        // BigInteger with signum 1 keeps the digest positive, and %032x pads with leading zeros to
        // the full 32 hex digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(APP)));
        // plgVersion 9999 is what the test expects to be offered as newer than the running
        // version.
        Files.write(new File(platform, "upgrade.json").toPath(), ("{\"plgVersion\":9999,\"pluginUrl\":\"http://127.0.0.1:" + port
                + "/files/app.zip\",\"upgradeContent\":\"新功能\",\"pluginHash\":\"" + md5 + "\"}").getBytes(StandardCharsets.UTF_8));
        PlatformServer.main(new String[]{String.valueOf(port), platform.getPath()});

        int mqttPort = freePort();
        File settings = new File(platform, "isort.properties");
        try (Writer w = new FileWriter(settings)) {
            w.write("platformUrl=http://127.0.0.1:" + port + "\nmqtt.sit.url=tcp://127.0.0.1:" + mqttPort + "\n");
        }
        // Points the support library's settings at this file, which gives it the platform URL and
        // the broker URL.
        Environment.PATH = settings.getPath();
        if (new File("/usr/sbin/mosquitto").exists()) {
            broker = new ProcessBuilder("/usr/sbin/mosquitto", "-p", String.valueOf(mqttPort)).start();
            // Up to 50 tries 100 ms apart while the broker starts; a failed try resets watcher to
            // null so the loop goes on.
            for (int i = 0; i < 50 && watcher == null; i++) {
                try {
                    watcher = new MqttClient("tcp://127.0.0.1:" + mqttPort, "watcher", new MemoryPersistence());
                    watcher.connect();
                    // The isort/# filter receives every topic under isort.
                    watcher.subscribe("isort/#", (topic, message) -> topics.add(topic + " " + new String(message.getPayload(), StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    watcher = null;
                    Thread.sleep(100);
                }
            }
            // Turns the program's MQTT mode on only when a broker is running.
            LineFixture.extraConfig = "mqtt-mode=sit\n";
        }
        LineFixture.start();
        // the version check runs at start: its dialog is answered before any test closes windows
        offered = LineFixture.shows("有新版本更新");
        // Pressing download fetches files/app.zip; the completion message also reports that the
        // MD5 matched.
        LineFixture.press("升级下载");
        downloaded = LineFixture.shows("下载完成，校验通过");
        LineFixture.closeDialogs();
    }

    static boolean offered;
    static boolean downloaded;

    @AfterClass
    public static void stop() throws Exception {
        if (broker != null) {
            broker.destroy();
            // Waits up to 5 s for the broker process to exit.
            broker.waitFor(5, TimeUnit.SECONDS);
        }
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndChecked() throws Exception {
        assertTrue(offered);
        assertTrue(downloaded);
        // The startup download is saved under download/, relative to the working directory.
        assertTrue(new File("download/app.zip").exists());
        LineFixture.fx(() -> {
            DownloadDialog dialog = new DownloadDialog(LineFixture.main.getMainStage());
            dialog.show();
            // A second download given the hash "0" must fail the file check.
            dialog.startDownload(Environment.getInstance().getPlatformUrl() + "/files/app.zip", "0");
            return null;
        });
        assertTrue(LineFixture.shows("文件校验失败"));
        LineFixture.closeDialogs();
    }

    static void upload(String day) {
        // Queued without waiting; the list is found by the day among its items, then the day is
        // selected and the list clicked as a user would.
        Platform.runLater(() -> {
            JFXListView<String> days = LineFixture.find(JFXListView.class, l -> l.getItems().contains(day));
            days.getSelectionModel().select(day);
            LineFixture.click(days);
        });
    }

    @Test
    public void logsOfTheChosenDayAreUploaded() throws Exception {
        LineFixture.menu("日志上传");
        // The upload screen must show a list holding 今天 before a day is picked.
        assertTrue(LineFixture.eventually(() -> LineFixture.fx(() -> LineFixture.find(JFXListView.class, l -> l.getItems().contains("今天")) != null)));
        upload("今天");
        assertTrue(LineFixture.shows("上传成功"));
        // The platform server stores each upload under uploads; exactly one non-empty file must be
        // there after the first upload.
        File[] uploads = new File(platform, "uploads").listFiles();
        assertEquals(1, uploads.length);
        assertTrue(uploads[0].length() > 0);
        LineFixture.menu("日志上传");
        // Picking 两天前 must end in a message starting with 上传失败.
        upload("两天前");
        assertTrue(LineFixture.shows(t -> t.startsWith("上传失败")));
        LineFixture.closeDialogs();
    }

    @Test
    public void startMessageClaimsTheLineAndTipsDifferingVersions() throws Exception {
        LineFixture.plcSta.send(START);
        // After START only the map version tip shows text, while the fault and box layout tips
        // stay empty.
        assertTrue(LineFixture.eventually(() -> !LineFixture.text("mapVersion_tips").isEmpty()));
        assertEquals("", LineFixture.text("faultVersion_tips"));
        assertEquals("", LineFixture.text("boxLayout_tips"));
    }

    @Test
    public void mqttReportsWhileConnectedAndCloses() throws Exception {
        // Skips the test when no broker was started.
        org.junit.Assume.assumeTrue("mosquitto not installed", watcher != null);
        assertTrue(LineFixture.eventually(() -> topics.stream().anyMatch(t -> t.contains("/heart "))));
        assertTrue(topics.stream().anyMatch(t -> t.contains("/info ") && t.contains("web-1.0.0")));
        assertTrue(topics.stream().anyMatch(t -> t.contains("/upgrade ")));
        assertTrue(topics.stream().anyMatch(t -> t.contains("/online ")));
        LineFixture.plcSta.send(START);
        // The start message must be reported on an occupy topic for line LINE07, and the message
        // must name the manufacturer.
        assertTrue(LineFixture.eventually(() -> topics.stream().anyMatch(t -> t.startsWith("isort/LINE07/occupy") && t.contains("ACME"))));
        // Switching the mode to close must disconnect the client.
        MqttUtils.getInstance().startMqtt("close", 60000);
        assertFalse(MqttUtils.getInstance().isConnected());
    }

    @Test
    public void firmwareGoesToThePlcAndEveryBoxController() throws Exception {
        File firmware = new File(platform, "fw.bin");
        Files.write(firmware.toPath(), new byte[]{1, 2, 3});
        for (String kind : new String[]{"plc", "box"}) {
            PLCUpgradeController controller = (PLCUpgradeController) LineFixture.tab("/fxml/upgrade/" + kind + "upgrade.fxml");
            // The private file field is set by reflection, so no file has to be chosen in the
            // dialog.
            java.lang.reflect.Field file = PLCUpgradeController.class.getDeclaredField("file");
            file.setAccessible(true);
            file.set(controller, firmware);
            LineFixture.fx(() -> {
                // The controller is given the window that holds its own file label.
                controller.setDialogStage((javafx.stage.Stage) LineFixture.find(javafx.scene.control.Label.class, l -> "fileLabel".equals(l.getId())).getScene().getWindow());
                return null;
            });
            if ("box".equals(kind)) {
                LineFixture.press("升级");
                // With no box controller connected, the upgrade is refused with a warning, which
                // is dismissed before the retry.
                assertTrue(LineFixture.shows("没有连接的格口控制器"));
                LineFixture.dismiss("没有连接的格口控制器");
                try (Peer box = Peer.connect(2030)) {
                    // Waits for the box connection to be registered as a session before upgrading
                    // again.
                    assertTrue(LineFixture.eventually(() -> !com.sf.isort.box.session.BoxSessionManager.getInstance().getSessionMap().isEmpty()));
                    LineFixture.press("升级");
                    assertEquals("fw.bin", box.expect("UpgradeMessage").getString("fileName"));
                }
            } else {
                LineFixture.press("升级");
                JSONObject sent = LineFixture.plcSta.expect("UpgradeMessage");
                // The PLC receives the file Base64-encoded: the bytes 1, 2, 3 encode to AQID.
                assertEquals("AQID", sent.getString("data"));
            }
            LineFixture.closeDialogs();
        }
    }
}
