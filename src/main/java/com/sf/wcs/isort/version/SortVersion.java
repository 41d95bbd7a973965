/*
 * Supplies the version name, numeric version code and build time as constants; UpgradeService
 * publishes all three.
 */
package com.sf.wcs.isort.version;

/**
 * 程序版本
 */
public class SortVersion {
    private static final String VERSION_NAME = "1.0.0";
    private static final int VERSION_CODE = 100;
    private static final String BUILD_TIME = "2024-06-01";

    public static String getVersionName() {
        return VERSION_NAME;
    }

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static String getBuildTime() {
        return BUILD_TIME;
    }
}
