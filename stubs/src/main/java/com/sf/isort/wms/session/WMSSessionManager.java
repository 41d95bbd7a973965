/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.wms.session;

import com.sf.isort.support.session.SessionManager;

/**
 * WMS 会话：WMS 为最新接入的 WMS
 */
public class WMSSessionManager extends SessionManager {
    private static final WMSSessionManager INSTANCE = new WMSSessionManager();

    public static WMSSessionManager getInstance() {
        return INSTANCE;
    }
}
