/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.support.utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

/**
 * 窗口图标与样式表，取自程序资源 /images/icon.png 与 /css/style.css。
 */
public class LaunchUtils {

    public static void setStageIcon(Stage stage) throws IOException {
        stage.getIcons().add(new Image(resource("/images/icon.png")));
    }

    public static void loadStyleSheet(Scene scene) throws IOException {
        scene.getStylesheets().add(resource("/css/style.css"));
    }

    private static String resource(String name) throws IOException {
        URL url = LaunchUtils.class.getResource(name);
        if (url == null) {
            throw new FileNotFoundException(name);
        }
        return url.toExternalForm();
    }
}
