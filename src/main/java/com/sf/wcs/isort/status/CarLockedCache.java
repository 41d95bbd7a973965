/*
 * Keeps the cars named in the latest lock message and, on each message, derives which cars were
 * newly locked or released compared with the previous message.
 */
package com.sf.wcs.isort.status;

import com.sf.isort.cbs.protocol.inMessage.InCarLockMessage;
import com.sf.wcs.isort.util.IDGen;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 锁车状态缓存：每条锁车消息带来当前全部锁定的小车，与上一次比较得出新增与解除的小车
 */
public class CarLockedCache {
    private List<Integer> current = new ArrayList<>();
    private List<Integer> added = new ArrayList<>();
    private List<Integer> removed = new ArrayList<>();

    public synchronized void handler(InCarLockMessage message) {
        // Copied, so later changes to the message's list cannot alter the cached state.
        List<Integer> next = new ArrayList<>(message.getCarList());
        // Held in a local because the lambdas below need an effectively final reference to the
        // previous list.
        List<Integer> old = current;
        // Example: current [3,4] and message [4,5] give added [5] and removed [3]; the first
        // message compares against an empty list, so every car counts as added.
        added = next.stream().filter(carNo -> !old.contains(carNo)).collect(Collectors.toList());
        removed = old.stream().filter(carNo -> !next.contains(carNo)).collect(Collectors.toList());
        current = next;
    }

    /** 本次新锁定的小车 */
    public synchronized List<Integer> getAdded() {
        return added;
    }

    /** 本次解除锁定的小车 */
    public synchronized List<Integer> getRemoved() {
        return removed;
    }

    /** 当前锁定的小车 */
    public synchronized List<Integer> current() {
        return current;
    }

    /** 小车地图元素 id，逗号连接，如 "2-1,2-5" */
    public String getString(List<Integer> cars) {
        // An empty list gives an empty string.
        return cars.stream().map(IDGen::getCarNum).collect(Collectors.joining(","));
    }
}
