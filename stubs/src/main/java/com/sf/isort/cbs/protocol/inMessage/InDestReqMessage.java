/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.cbs.protocol.inMessage;

import com.sf.isort.cbs.protocol.InPLCMessage;

import java.nio.charset.StandardCharsets;

/**
 * 扫描后的目的地请求
 */
public class InDestReqMessage extends InPLCMessage {
    private String barcode;
    private int scanNo;
    private int carNo;
    private long pkgSn;
    private byte[] qrCodeByte;
    private int pkg_height;
    private int pkg_width;
    private int pkg_length;
    private long pkg_weight;
    private boolean outside;
    private boolean multiple;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int getScanNo() {
        return scanNo;
    }

    public void setScanNo(int scanNo) {
        this.scanNo = scanNo;
    }

    public int getCarNo() {
        return carNo;
    }

    public void setCarNo(int carNo) {
        this.carNo = carNo;
    }

    public long getPkgSn() {
        return pkgSn;
    }

    public void setPkgSn(long pkgSn) {
        this.pkgSn = pkgSn;
    }

    /** 未单独给出二维码字节时为条码的字节 */
    public byte[] getQrCodeByte() {
        if (qrCodeByte == null) {
            return barcode == null ? new byte[0] : barcode.getBytes(StandardCharsets.UTF_8);
        }
        return qrCodeByte;
    }

    public void setQrCodeByte(byte[] qrCodeByte) {
        this.qrCodeByte = qrCodeByte;
    }

    public int getPkg_height() {
        return pkg_height;
    }

    public void setPkg_height(int pkg_height) {
        this.pkg_height = pkg_height;
    }

    public int getPkg_width() {
        return pkg_width;
    }

    public void setPkg_width(int pkg_width) {
        this.pkg_width = pkg_width;
    }

    public int getPkg_length() {
        return pkg_length;
    }

    public void setPkg_length(int pkg_length) {
        this.pkg_length = pkg_length;
    }

    public long getPkg_weight() {
        return pkg_weight;
    }

    public void setPkg_weight(long pkg_weight) {
        this.pkg_weight = pkg_weight;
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
}
