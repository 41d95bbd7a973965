/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.cbs.design;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.common.BSConfigManager;
import com.sf.isort.cbs.entity.Sort;
import com.sf.isort.cbs.map.SortMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 多个候选格口时的选口策略。
 */
public class StrategyUtils {
    /** 轮询的下一个起点（列表下标） */
    private static int next;

    /**
     * 按配置的 sortType 取第一个未锁格口：0 列表顺序；1 该扫描点的格口顺序（不在布局中的按列表顺序排在后面）；
     * 2 从上次选中的下一个开始轮询。全部锁定时返回列表第一个，空列表返回 0。
     */
    public static synchronized int operSeqBoxNoList(List<Integer> boxes, Sort sort) {
        if (boxes.isEmpty()) {
            return 0;
        }
        int sortType = BSConfigManager.getInstance().getConfig().getSortType();
        List<Integer> order = new ArrayList<>();
        if (sortType == 1) {
            for (Integer boxNo : SortMap.getInstance().getMapByScanNo(sort.getScanNo())) {
                if (boxes.contains(boxNo) && !order.contains(boxNo)) {
                    order.add(boxNo);
                }
            }
        } else if (sortType == 2) {
            int start = next % boxes.size();
            order.addAll(boxes.subList(start, boxes.size()));
            order.addAll(boxes.subList(0, start));
        }
        for (Integer boxNo : boxes) {
            if (!order.contains(boxNo)) {
                order.add(boxNo);
            }
        }
        for (Integer boxNo : order) {
            if (!BSCache.getBoxStatus(boxNo).isLocked()) {
                next = boxes.indexOf(boxNo) + 1;
                return boxNo;
            }
        }
        return boxes.get(0);
    }
}
