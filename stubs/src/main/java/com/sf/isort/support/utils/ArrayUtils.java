/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.support.utils;

import java.util.List;
import java.util.stream.Collectors;

public class ArrayUtils {
    /** 逗号连接，无括号无空格；空列表为 "" */
    public static String toString(List<?> list) {
        return list.stream().map(String::valueOf).collect(Collectors.joining(","));
    }
}
