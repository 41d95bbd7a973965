/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.support.log;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 日志工厂：分拣日志与其他日志，按天写入 log/ 目录（见 log4j2.xml）。
 */
public class LogFactory {
    public static Logger sortLogger = LogManager.getLogger("sortLogger");
    public static Logger otherLogger = LogManager.getLogger("otherLogger");
}
