/*
 * Converts the return-flow box mapping between text and a map from flow code to box list:
 * restoreFlowMap parses the whole text, getFlowList parses one box list, and mergeFlowMap writes
 * the text back.
 */
package com.sf.wcs.isort.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 回流格口映射与文本互转，文本格式 "流向码:格口,格口;流向码:格口"，如 "65280:1,2;65521:3"
 */
public class FlowUtils {
    /**
     * 文本转映射，空文本得到空映射，格式不对的项跳过
     */
    public static Map<Integer, List<Integer>> restoreFlowMap(String text) {
        // LinkedHashMap keeps entries in text order, so mergeFlowMap writes them back in the same
        // order.
        Map<Integer, List<Integer>> flowMap = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return flowMap;
        }
        for (String entry : text.split(";")) {
            String[] codeAndBoxes = entry.split(":");
            // Entries such as "1,2" with no colon or "1:2:3" with two are dropped; a repeated flow
            // code keeps its last entry.
            if (codeAndBoxes.length != 2) {
                continue;
            }
            try {
                // Only the flow code is trimmed here and getFlowList trims each box, so " 7 : 1,
                // 2" gives 7 mapped to [1,2].
                flowMap.put(Integer.parseInt(codeAndBoxes[0].trim()), getFlowList(codeAndBoxes[1]));
            } catch (NumberFormatException e) {
                // 流向码不是数字，跳过
            }
        }
        return flowMap;
    }

    /**
     * "1,2,3" 转格口列表，忽略空项和非数字
     */
    public static List<Integer> getFlowList(String text) {
        List<Integer> list = new ArrayList<>();
        if (text == null) {
            return list;
        }
        // "1,,x,3" gives [1,3]; an empty string gives an empty list because its single empty item
        // fails to parse.
        for (String box : text.split(",")) {
            try {
                list.add(Integer.parseInt(box.trim()));
            } catch (NumberFormatException e) {
                // 空项或非数字，忽略
            }
        }
        return list;
    }

    /**
     * 映射转文本（restoreFlowMap 的逆过程）
     */
    public static String mergeFlowMap(Map<Integer, List<Integer>> flowMap) {
        // Dropped entries and spacing do not come back; an empty box list is written as "7:",
        // which restoreFlowMap then skips because split drops the trailing empty part.
        return flowMap.entrySet().stream()
                .map(e -> e.getKey() + ":" + e.getValue().stream().map(String::valueOf).collect(Collectors.joining(",")))
                .collect(Collectors.joining(";"));
    }
}
