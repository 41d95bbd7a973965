/*
 * A resizable region hosting one WebView that loads the line map page. Callers watch its load
 * state, read the page version with a script and call page functions with string arguments built
 * by executeScript.
 */
package com.sf.wcs.isort.web;

import javafx.beans.value.ChangeListener;
import javafx.concurrent.Worker;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.layout.Region;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

/**
 * 线体地图页面的浏览器容器：WebView 充满整个区域
 */
public class Browser extends Region {

    private final WebView webView = new WebView();
    /**
     * The engine belongs to the view, so both fields refer to the same page.
     */
    private final WebEngine webEngine = webView.getEngine();

    public Browser(String url) {
        webEngine.load(url);
        getChildren().add(webView);
    }

    @Override
    protected void layoutChildren() {
        // Gives the WebView the region's full width and height on every layout pass, so it follows
        // resizing.
        layoutInArea(webView, 0, 0, getWidth(), getHeight(), 0, HPos.CENTER, VPos.CENTER);
    }

    public WebEngine getWebEngine() {
        return webEngine;
    }

    /**
     * 监听页面加载状态
     */
    public void addListener(ChangeListener<? super Worker.State> listener) {
        webEngine.getLoadWorker().stateProperty().addListener(listener);
    }

    /**
     * 执行脚本取地图页面版本
     */
    public String getMapVersion(String script) {
        // String.valueOf turns a null result into the text "null" instead of throwing.
        return String.valueOf(webEngine.executeScript(script));
    }

    /**
     * 调用页面函数 fn('a','b',...)，参数按 JS 字符串转义；须在 FX 线程调用
     */
    public void executeScript(String fn, String... args) {
        StringBuilder sb = new StringBuilder(fn).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            // Example: fn setColor with a and it's builds setColor('a','it\'s').
            sb.append('\'').append(escape(args[i])).append('\'');
        }
        webEngine.executeScript(sb.append(')').toString());
    }

    private static String escape(String s) {
        // Backslashes are doubled first; doing it after the quote step would double the
        // backslashes that step just added.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
