/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.cbs.common;

/**
 * 持有当前分拣配置。
 */
public class BSConfigManager {
    private static final BSConfigManager instance = new BSConfigManager();
    private volatile BSConfig config;

    public static BSConfigManager getInstance() {
        return instance;
    }

    public BSConfig getConfig() {
        return config;
    }

    public void setConfig(BSConfig config) {
        this.config = config;
    }
}
