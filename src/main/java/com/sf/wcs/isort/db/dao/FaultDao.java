/*
 * Data access for Fault rows, binding the generic BaseDao to Fault.class.
 */
package com.sf.wcs.isort.db.dao;

import com.sf.isort.support.db.BaseDao;
import com.sf.isort.support.entity.Fault;

/**
 * 故障表访问
 */
public class FaultDao extends BaseDao<Fault> {
    public FaultDao() {
        super(Fault.class);
    }
}
