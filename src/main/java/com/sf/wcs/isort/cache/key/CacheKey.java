package com.sf.wcs.isort.cache.key;

/**
 * 系统缓存KEY
 */
public class CacheKey {
	//区域动态映射表
    public static final String KEY_SORT_WMS_CACHE = "sort_wms_cache";
    //小车映射缓存
    public static final String KEY_Line_Map_CACHE = "line_map_cache";
    //小车状态缓存
    public static final String KEY_CAR_STATE_CACHE = "car_state";
    // 小车最后一次前往格口状态缓存
    public static final String LAST_BOX_STATE = "last_box_state";
}
