/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.support.utils;

public class WaybillUtils {
    /** 运单号为码中以 & 分隔的第一段 */
    public static String getWaybillNo(String code) {
        return code.split("&", -1)[0].trim();
    }
}
