/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.cbs.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 分拣记录（sort 表，日期均为毫秒时间戳）。boxList 与 boxNoOriginal 不入库。
 */
@DatabaseTable(tableName = "sort")
public class Sort {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int scanNo;
    @DatabaseField
    private long pkgSn;
    @DatabaseField
    private int carNo;
    @DatabaseField
    private int boxNo;
    @DatabaseField
    private int actBoxNo;
    @DatabaseField
    private int sortResult;
    @DatabaseField
    private String wayBillNo;
    @DatabaseField
    private String scanBarCode;
    @DatabaseField
    private int height;
    @DatabaseField
    private int width;
    @DatabaseField
    private int length;
    @DatabaseField
    private long weight;
    @DatabaseField
    private boolean outside;
    @DatabaseField
    private boolean multiple;
    @DatabaseField
    private long scanDate;
    @DatabaseField
    private long wmsRcvDate;
    @DatabaseField
    private long unloadDate;
    @DatabaseField
    private long updateDate;
    private List<Integer> boxList = new ArrayList<>();
    private Integer boxNoOriginal;

    public Sort() {
    }

    public int getId() {
        return id;
    }

    public int getScanNo() {
        return scanNo;
    }

    public void setScanNo(int scanNo) {
        this.scanNo = scanNo;
    }

    public long getPkgSn() {
        return pkgSn;
    }

    public void setPkgSn(long pkgSn) {
        this.pkgSn = pkgSn;
    }

    public int getCarNo() {
        return carNo;
    }

    public void setCarNo(int carNo) {
        this.carNo = carNo;
    }

    public int getBoxNo() {
        return boxNo;
    }

    public void setBoxNo(int boxNo) {
        this.boxNo = boxNo;
    }

    public int getActBoxNo() {
        return actBoxNo;
    }

    public void setActBoxNo(int actBoxNo) {
        this.actBoxNo = actBoxNo;
    }

    public int getSortResult() {
        return sortResult;
    }

    public void setSortResult(int sortResult) {
        this.sortResult = sortResult;
    }

    public String getWayBillNo() {
        return wayBillNo;
    }

    public void setWayBillNo(String wayBillNo) {
        this.wayBillNo = wayBillNo;
    }

    public String getScanBarCode() {
        return scanBarCode;
    }

    public void setScanBarCode(String scanBarCode) {
        this.scanBarCode = scanBarCode;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public long getWeight() {
        return weight;
    }

    public void setWeight(long weight) {
        this.weight = weight;
    }

    public boolean isOutside() {
        return outside;
    }

    public void setOutside(boolean outside) {
        this.outside = outside;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public long getScanDate() {
        return scanDate;
    }

    public void setScanDate(long scanDate) {
        this.scanDate = scanDate;
    }

    public long getWmsRcvDate() {
        return wmsRcvDate;
    }

    public void setWmsRcvDate(long wmsRcvDate) {
        this.wmsRcvDate = wmsRcvDate;
    }

    public long getUnloadDate() {
        return unloadDate;
    }

    public void setUnloadDate(long unloadDate) {
        this.unloadDate = unloadDate;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    /** 返回副本：调用方改动返回的列表不改变分拣记录的格口 */
    public List<Integer> getBoxList() {
        return new ArrayList<>(boxList);
    }

    /** 保存一份可修改的副本 */
    public void setBoxList(List<Integer> boxList) {
        this.boxList = new ArrayList<>(boxList);
    }

    public Integer getBoxNoOriginal() {
        return boxNoOriginal;
    }

    public void setBoxNoOriginal(Integer boxNoOriginal) {
        this.boxNoOriginal = boxNoOriginal;
    }
}
