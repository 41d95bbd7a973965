package com.sf.wcs.isort.common;

/**
 * 常量
 */
public class Constant {
    // 地图、格口布局、故障表所在目录（相对运行目录）
    public static String MAPDATA_PATH = "mapdata";
    // 配置文件
    public static String CONFIG_PATH = "config.properties";
}
