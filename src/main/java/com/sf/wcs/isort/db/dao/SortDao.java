/*
 * Data access for Sort records, binding the generic BaseDao to Sort.class.
 */
package com.sf.wcs.isort.db.dao;

import com.sf.isort.cbs.entity.Sort;
import com.sf.isort.support.db.BaseDao;

/**
 * 分拣记录表（sort）访问
 */
public class SortDao extends BaseDao<Sort> {
    public SortDao() {
        super(Sort.class);
    }
}
