/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.upgrade.ui;

import com.sf.isort.support.log.LogFactory;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * 升级包下载对话框：后台下载到 download/，显示进度，完成后校验 MD5。
 */
public class DownloadDialog {
    private final Stage stage = new Stage();
    private final Label status = new Label();
    private final ProgressBar progress = new ProgressBar(0);

    public DownloadDialog(Stage owner) {
        stage.initOwner(owner);
        stage.setTitle("下载升级包");
        progress.setPrefWidth(360);
        VBox box = new VBox(10, status, progress);
        box.setPadding(new Insets(20));
        stage.setScene(new Scene(box));
    }

    public void show() {
        stage.show();
    }

    public void startDownload(String url, String hash) {
        // Task 的进度和消息由 JavaFX 线程刷新
        Task<Void> task = new Task<>() {
            @Override
            protected Void call() {
                try {
                    updateMessage("正在下载...");
                    URLConnection conn = new URL(url).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(30000);
                    long total = conn.getContentLengthLong();
                    Path file = Files.createDirectories(Path.of("download")).resolve(new File(conn.getURL().getPath()).getName());
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    try (InputStream in = conn.getInputStream(); OutputStream out = Files.newOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        long done = 0;
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            md5.update(buf, 0, n);
                            updateProgress(done += n, total);
                        }
                    }
                    updateProgress(1, 1);
                    updateMessage(HexFormat.of().formatHex(md5.digest()).equalsIgnoreCase(hash) ? "下载完成，校验通过" : "文件校验失败");
                } catch (Exception e) {
                    LogFactory.otherLogger.error("下载失败 " + url, e);
                    updateProgress(0, 1);
                    updateMessage("下载失败: " + e.getMessage());
                }
                return null;
            }
        };
        progress.progressProperty().bind(task.progressProperty());
        status.textProperty().bind(task.messageProperty());
        Thread thread = new Thread(task, "download");
        thread.setDaemon(true);
        thread.start();
    }
}
