/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.cbs.flow;

import com.sf.isort.support.Environment;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 每辆小车上正在环流的快件：当前节点，以及该快件首次被扫描的扫描点（再次经过即计一圈）。
 */
public class LoopWaybill {
    private static final ConcurrentHashMap<Integer, LoopWaybill> loopsScanMap = new ConcurrentHashMap<>();
    private final int carNo;
    private LoopNode currentNode;
    private int firstScanNo;

    public LoopWaybill(int carNo, LoopNode first) {
        this.carNo = carNo;
        this.currentNode = first;
        this.firstScanNo = first.getScanNo();
    }

    /** 小车号 -> 环流记录 */
    public static ConcurrentHashMap<Integer, LoopWaybill> getLoopsScanMap() {
        return loopsScanMap;
    }

    public static boolean isSingleMode() {
        return Environment.getInstance().isSingleMode();
    }

    public int getCarNo() {
        return carNo;
    }

    public LoopNode getCurrentNode() {
        return currentNode;
    }

    public boolean isNoRead() {
        return currentNode.isNoRead();
    }

    public boolean isExcelled() {
        return currentNode.isExcelled();
    }

    /**
     * 记录一次过扫描点：流水号变了即换了新件（新节点，扫描次数 1）；否则扫描次数加 1，回到首个扫描点时圈数加 1。
     */
    public synchronized LoopNode update(String barcode, int scanNo, int carNo, long pkgSn) {
        if (currentNode.getPkgSN() != pkgSn) {
            currentNode = new LoopNode();
            currentNode.setPkgSN(pkgSn);
            firstScanNo = scanNo;
        } else {
            currentNode.setScanCount(currentNode.getScanCount() + 1);
            if (scanNo == firstScanNo) {
                currentNode.setLoopCount(currentNode.getLoopCount() + 1);
            }
        }
        currentNode.setBarcode(barcode);
        currentNode.setScanNo(scanNo);
        currentNode.setCarNo(carNo);
        return currentNode;
    }

    /**
     * AI 补码：以补到的条码建立新的当前节点，沿用原节点的扫描点、扫描次数与圈数。
     */
    public synchronized LoopNode complementCode(String barcode, int carNo, long pkgSN) {
        LoopNode node = new LoopNode();
        node.setBarcode(barcode);
        node.setScanNo(currentNode.getScanNo());
        node.setCarNo(carNo);
        node.setPkgSN(pkgSN);
        node.setScanCount(currentNode.getScanCount());
        node.setLoopCount(currentNode.getLoopCount());
        currentNode = node;
        return node;
    }
}
