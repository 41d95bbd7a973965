/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.support.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcPooledConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 数据访问基类：运行目录下一个 SQLite 文件，表不存在时创建。
 */
public class BaseDao<T> {
    public static String DB_URL = "jdbc:sqlite:isort.db";
    private static JdbcPooledConnectionSource source;
    private static String sourceUrl;
    private final Class<T> clazz;

    public BaseDao(Class<T> clazz) {
        this.clazz = clazz;
    }

    /** 共享连接池，DB_URL 改变后重建 */
    private static synchronized JdbcPooledConnectionSource getSource() throws SQLException {
        if (source == null || !DB_URL.equals(sourceUrl)) {
            if (source != null) {
                source.closeQuietly();
                DaoManager.clearCache();
            }
            source = new JdbcPooledConnectionSource(DB_URL);
            sourceUrl = DB_URL;
        }
        return source;
    }

    public Dao getDao() throws SQLException {
        JdbcPooledConnectionSource cs = getSource();
        TableUtils.createTableIfNotExists(cs, clazz);
        return DaoManager.createDao(cs, clazz);
    }
}
