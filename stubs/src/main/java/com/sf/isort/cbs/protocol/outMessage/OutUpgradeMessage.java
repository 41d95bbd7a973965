/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.cbs.protocol.outMessage;

/**
 * 固件升级：文件名、Base64 编码的文件内容、文件 MD5（十六进制）。
 */
public class OutUpgradeMessage {
    private final String fileName;
    private final String data;
    private final String md5;

    public OutUpgradeMessage(String fileName, String data, String md5) {
        this.fileName = fileName;
        this.data = data;
        this.md5 = md5;
    }

    public String getFileName() {
        return fileName;
    }

    public String getData() {
        return data;
    }

    public String getMd5() {
        return md5;
    }
}
