/*
 * Prepares the local upgrade download directory and publishes the running program's version name,
 * code and build time.
 */
package com.sf.wcs.isort.service;

import com.sf.wcs.isort.version.SortVersion;

import java.io.File;

/**
 * 升级：下载目录与版本上报
 */
public class UpgradeService {

    /**
     * 建立升级包下载目录
     */
    public void initFile() {
        // Relative to the working directory; the result of mkdirs is ignored, so an existing
        // directory is not an error.
        new File("download").mkdirs();
    }

    /**
     * 上报当前程序版本
     */
    public void uploadUpgradeInfo() {
        BaseMsgService.publish("upgrade", "versionName", SortVersion.getVersionName(),
                "versionCode", SortVersion.getVersionCode(), "buildTime", SortVersion.getBuildTime());
    }
}
