/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.cbs.session;

import com.sf.isort.support.session.SessionManager;

/**
 * PLC 会话：PLC_REQ 业务口，PLC_STA 状态口
 */
public class PLCSessionManager extends SessionManager {
    private static final PLCSessionManager INSTANCE = new PLCSessionManager();

    public static PLCSessionManager getInstance() {
        return INSTANCE;
    }
}
