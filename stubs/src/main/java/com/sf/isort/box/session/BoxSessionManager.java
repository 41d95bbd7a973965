/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.box.session;

import com.sf.isort.support.session.SessionManager;

/**
 * 格口控制器会话：每个接入的控制器一个
 */
public class BoxSessionManager extends SessionManager {
    private static final BoxSessionManager INSTANCE = new BoxSessionManager();

    public static BoxSessionManager getInstance() {
        return INSTANCE;
    }
}
