/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.support.log.impl;

import com.sf.isort.support.Environment;
import com.sf.isort.support.utils.DeviceUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 日志上传：把某天的日志打包后上传平台。
 */
public class LogService {

    /**
     * @param day 0 今天，1 一天前 ...；-1 上传目录下全部文件
     */
    public void upload(String dir, int day, String sys) throws IOException {
        String date = day < 0 ? "all" : LocalDate.now().minusDays(day).toString();
        zipAndPost(new File(dir).listFiles(f -> f.isFile() && (day < 0 || f.getName().contains(date))), sys, date);
    }

    /**
     * 打包 files，POST 到 {平台}/log（zip 名：设备号_系统_tag.zip）；无文件、网络失败或非 2xx 应答时抛 IOException
     */
    static void zipAndPost(File[] files, String sys, String tag) throws IOException {
        if (files == null || files.length == 0) {
            throw new IOException("没有可上传的日志文件");
        }
        String deviceNo = DeviceUtils.getDeviceNo();
        String name = deviceNo + "_" + sys + "_" + tag + ".zip";
        HttpURLConnection conn = (HttpURLConnection) new URL(Environment.getInstance().getPlatformUrl() + "/log?deviceNo=" + encode(deviceNo)
                + "&sys=" + encode(sys) + "&name=" + encode(name)).openConnection();
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/zip");
        conn.setDoOutput(true);
        conn.setChunkedStreamingMode(0);
        try (ZipOutputStream zip = new ZipOutputStream(conn.getOutputStream())) {
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                Files.copy(file.toPath(), zip);
                zip.closeEntry();
            }
        }
        int code = conn.getResponseCode();
        conn.disconnect();
        if (code / 100 != 2) {
            throw new IOException("平台应答 " + code);
        }
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
