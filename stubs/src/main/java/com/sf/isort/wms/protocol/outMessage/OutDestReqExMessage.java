/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.wms.protocol.outMessage;

import java.nio.charset.StandardCharsets;

/**
 * 向 WMS 请求目的地；sn 为请求的包裹流水号，WMS 回复的 respSn 与之相同
 */
public class OutDestReqExMessage {
    private final byte[] qrCode;
    private final int scanNo;
    private final int count;
    private final long sn;
    private final int carNo;
    private final int length;
    private final int width;
    private final int height;
    private final long weight;
    private final int stateCode;

    public OutDestReqExMessage(byte[] qrCode, int scanNo, int count, long sn, int carNo, int length, int width,
                               int height, long weight, int stateCode) {
        this.qrCode = qrCode;
        this.scanNo = scanNo;
        this.count = count;
        this.sn = sn;
        this.carNo = carNo;
        this.length = length;
        this.width = width;
        this.height = height;
        this.weight = weight;
        this.stateCode = stateCode;
    }

    /** 码的文本 */
    public String getCode() {
        return new String(qrCode, StandardCharsets.UTF_8);
    }

    public int getScanNo() {
        return scanNo;
    }

    public int getCount() {
        return count;
    }

    public long getSn() {
        return sn;
    }

    public int getCarNo() {
        return carNo;
    }

    public int getLength() {
        return length;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getWeight() {
        return weight;
    }

    public int getStateCode() {
        return stateCode;
    }
}
