/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.cbs.cache;

import com.sf.isort.cbs.entity.BoxState;
import com.sf.isort.cbs.entity.Sort;
import com.sf.isort.support.db.BaseDao;
import com.sf.isort.support.log.LogFactory;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * 分拣运行状态：格口状态、线体号、小车与分拣记录、完成计数、门状态、防撞与急停列表。
 */
public class BSCache {
    private static final Map<Integer, BoxState> boxStatusMap = new ConcurrentHashMap<>();
    private static final Map<Integer, Sort> carNoSortMap = new ConcurrentHashMap<>();
    private static final Map<Integer, Boolean> doorStatusMap = new ConcurrentHashMap<>();
    private static final CopyOnWriteArrayList<Integer> antiCollisionList = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<Integer> eStopList = new CopyOnWriteArrayList<>();
    private static final AtomicInteger sortCnt = new AtomicInteger();
    private static volatile String lineNo = "";

    public static Map<Integer, BoxState> getBoxStatusMap() {
        return boxStatusMap;
    }

    /** 未知格口建立一个未锁定的状态 */
    public static BoxState getBoxStatus(int boxNo) {
        return boxStatusMap.computeIfAbsent(boxNo, k -> new BoxState());
    }

    /** 组锁（PLC 格口组消息） */
    public static void setGroupLocked(List<Integer> boxes, boolean locked) {
        boxes.forEach(boxNo -> getBoxStatus(boxNo).setGroupLocked(locked));
    }

    /** 格口状态位：bit0 格口锁，bit1 满格锁，bit2 组锁，bit3 WCS锁 */
    public static void setBoxStateBits(Map<Integer, Integer> boxToBits) {
        boxToBits.forEach((boxNo, bits) -> {
            BoxState state = getBoxStatus(boxNo);
            state.setBoxLocked((bits & 1) != 0);
            state.setFullLocked((bits & 2) != 0);
            state.setGroupLocked((bits & 4) != 0);
            state.setWcsLocked((bits & 8) != 0);
        });
    }

    public static String getLineNo() {
        return lineNo;
    }

    public static void setLineNo(String no) {
        lineNo = no;
    }

    public static Map<Integer, Sort> getCarNoSortMap() {
        return carNoSortMap;
    }

    public static void putCarNoSortMap(int carNo, Sort sort) {
        carNoSortMap.put(carNo, sort);
    }

    public static Sort findSortByCarNo(int carNo) {
        return carNoSortMap.get(carNo);
    }

    public static void removeSortMapByCarNo(int carNo) {
        carNoSortMap.remove(carNo);
    }

    /** 分拣完成：记更新时间并入库，移出小车映射，计数 */
    public static void putCompletedSort(Sort sort) {
        sort.setUpdateDate(System.currentTimeMillis());
        try {
            new BaseDao<>(Sort.class).getDao().create(sort);
        } catch (SQLException e) {
            LogFactory.sortLogger.error("分拣记录保存失败", e);
        }
        carNoSortMap.remove(sort.getCarNo(), sort);
        sortCnt.incrementAndGet();
    }

    public static int getSortCnt() {
        return sortCnt.get();
    }

    public static void clearSortCnt() {
        sortCnt.set(0);
    }

    /** 该格口未落格的分拣记录 */
    public static List<Sort> getUndoneByBoxNo(int boxNo) {
        return carNoSortMap.values().stream().filter(s -> s.getUnloadDate() == 0 && s.getBoxNo() == boxNo)
                .collect(Collectors.toList());
    }

    /** 未落格的分拣记录 */
    public static List<Sort> getUnsortedList() {
        return carNoSortMap.values().stream().filter(s -> s.getUnloadDate() == 0).collect(Collectors.toList());
    }

    /** 门状态，未设置为 true */
    public static boolean findDoorStatusByBoxNo(int boxNo) {
        return doorStatusMap.getOrDefault(boxNo, true);
    }

    public static void setDoorStatus(int boxNo, boolean status) {
        doorStatusMap.put(boxNo, status);
    }

    public static List<Integer> getAntiCollisionList() {
        return antiCollisionList;
    }

    public static void addAntiCollisionList(List<Integer> switches) {
        antiCollisionList.addAllAbsent(switches);
    }

    public static void clearAntiCollisionList() {
        antiCollisionList.clear();
    }

    public static List<Integer> getEStopList() {
        return eStopList;
    }

    public static void addEStop(int eStopNo) {
        eStopList.addIfAbsent(eStopNo);
    }

    /** 当前急停中不在 next 里的（即已解除的） */
    public static List<Integer> diffEStop(List<Integer> next) {
        return eStopList.stream().filter(no -> !next.contains(no)).collect(Collectors.toList());
    }

    public static synchronized void clearAndAddEStopList(List<Integer> list) {
        eStopList.clear();
        eStopList.addAll(list);
    }
}
