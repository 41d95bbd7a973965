/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.cbs.common;

/**
 * 分拣配置（由项目的 Configuration 实现）。
 */
public interface BSConfig {
    int getDestByFlowCode(int scanNo, int flowCode, int defaultCode);

    /** 0 列表顺序，1 扫描点格口顺序，2 轮询 */
    int getSortType();

    int getMaxLoops();

    int getMaxScan();
}
