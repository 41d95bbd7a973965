/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.status.fault;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sf.isort.support.db.BaseDao;
import com.sf.isort.support.entity.Fault;
import com.sf.isort.support.id.DeviceID;
import com.sf.isort.support.log.LogFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 设备故障：保存未结束的故障，按 PLC 上报的故障位开启/结束故障记录并入库，通知监听者。
 */
public class FaultHandler {
    private static final String PATH = "mapdata/fault.json";
    private final BaseDao<Fault> dao;
    private final List<Fault> faultList = Collections.synchronizedList(new ArrayList<>());
    private FaultListener listener;
    /** 故障表 "type-table-bit" -> 描述 */
    private JSONObject faultTable;

    public FaultHandler(BaseDao<Fault> dao) {
        this.dao = dao;
    }

    public void setListener(FaultListener listener) {
        this.listener = listener;
    }

    /** 未结束的故障（原列表） */
    public List<Fault> getFaultList() {
        return faultList;
    }

    public List<Fault> getFaults(DeviceID id) {
        synchronized (faultList) {
            return faultList.stream().filter(f -> f.getDeviceType() == id.getDeviceType() && f.getDeviceNo() == id.getDeviceNo())
                    .collect(Collectors.toList());
        }
    }

    /** 有未结束故障的设备（副本） */
    public Set<DeviceID> getDeviceIDSet() {
        synchronized (faultList) {
            return faultList.stream().map(f -> new DeviceID(f.getDeviceType(), f.getDeviceNo())).collect(Collectors.toCollection(HashSet::new));
        }
    }

    /**
     * 一张设备故障表当前置位的故障位：新置位的开启故障，已复位的结束故障。
     */
    public void handle(int deviceType, int deviceNo, int tableIndex, int faultBits) {
        long now = System.currentTimeMillis();
        DeviceID id = new DeviceID(deviceType, deviceNo);
        List<Fault> added = new ArrayList<>();
        List<Fault> ended = new ArrayList<>();
        boolean had;
        boolean has;
        synchronized (faultList) {
            had = !getFaults(id).isEmpty();
            int openBits = 0;
            for (Iterator<Fault> it = faultList.iterator(); it.hasNext(); ) {
                Fault f = it.next();
                if (f.getDeviceType() == deviceType && f.getDeviceNo() == deviceNo && f.getTableIndex() == tableIndex) {
                    if ((faultBits & f.getFaultIndex()) == 0) {
                        it.remove();
                        ended.add(f);
                    } else {
                        openBits |= f.getFaultIndex();
                    }
                }
            }
            for (int i = 0; i < 32; i++) {
                int bit = 1 << i;
                if ((faultBits & bit) != 0 && (openBits & bit) == 0) {
                    Fault f = new Fault();
                    f.setDeviceType(deviceType);
                    f.setDeviceNo(deviceNo);
                    f.setTableIndex(tableIndex);
                    f.setFaultIndex(bit);
                    f.setFaultDesc(getDesc(deviceType + "-" + tableIndex + "-" + bit, "故障" + bit));
                    f.setStartTime(now);
                    f.setUpdateTime(now);
                    added.add(f);
                }
            }
            try {
                for (Fault f : ended) {
                    f.setEndTime(now);
                    f.setUpdateTime(now);
                    dao.getDao().update(f);
                }
                for (Fault f : added) {
                    dao.getDao().create(f);
                }
            } catch (SQLException e) {
                LogFactory.otherLogger.error("故障保存失败", e);
            }
            faultList.addAll(added);
            has = !getFaults(id).isEmpty();
        }
        notify(!had && has ? id : null, added, had && !has ? id : null, ended);
    }

    /** 人工处理：结束该故障 */
    public void handled(Fault fault) {
        long now = System.currentTimeMillis();
        DeviceID id = new DeviceID(fault.getDeviceType(), fault.getDeviceNo());
        boolean has;
        synchronized (faultList) {
            faultList.remove(fault);
            has = !getFaults(id).isEmpty();
        }
        fault.setEndTime(now);
        fault.setUpdateTime(now);
        fault.setHandled(true);
        try {
            dao.getDao().update(fault);
        } catch (SQLException e) {
            LogFactory.otherLogger.error("故障保存失败", e);
        }
        notify(null, Collections.emptyList(), has ? null : id, Collections.singletonList(fault));
    }

    private void notify(DeviceID addedId, List<Fault> added, DeviceID removedId, List<Fault> ended) {
        if (listener == null || added.isEmpty() && ended.isEmpty()) {
            return;
        }
        if (!added.isEmpty()) {
            List<DeviceID> devices = new ArrayList<>();
            if (addedId != null) {
                devices.add(addedId);
            }
            listener.onAdded(devices, added);
        }
        if (!ended.isEmpty()) {
            List<DeviceID> devices = new ArrayList<>();
            if (removedId != null) {
                devices.add(removedId);
            }
            listener.onRemoved(devices, ended);
        }
        listener.onCompleted(faultList);
    }

    private synchronized String getDesc(String key, String defaultDesc) {
        if (faultTable == null) {
            try {
                faultTable = JSON.parseObject(new String(Files.readAllBytes(Paths.get(PATH)), StandardCharsets.UTF_8)).getJSONObject("faults");
            } catch (IOException e) {
                LogFactory.otherLogger.error("故障表加载失败: " + PATH, e);
                faultTable = new JSONObject();
            }
        }
        String desc = faultTable.getString(key);
        return desc == null ? defaultDesc : desc;
    }
}
