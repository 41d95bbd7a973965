/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.aisheet.protocol.inMessage;

import com.sf.isort.aisheet.protocol.InAISheetMessage;

/**
 * AI 补码：time 为收到消息的时间
 */
public class InComplementCodeMessage extends InAISheetMessage {
    public long time = System.currentTimeMillis();
    private int carNo;
    private String code;

    public int getCarNo() {
        return carNo;
    }

    public void setCarNo(int carNo) {
        this.carNo = carNo;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
