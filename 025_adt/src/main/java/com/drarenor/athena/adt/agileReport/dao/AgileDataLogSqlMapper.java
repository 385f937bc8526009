/*
 * MyBatis-Plus mapper for data log SQL rows, adding a batch insert and a removal beside inherited
 * CRUD.
 */
package com.drarenor.athena.adt.agileReport.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.adt.domain.po.AgileDataLogSql;

import java.util.Collection;

import org.springframework.stereotype.Component;

/*
提供数据日志SQL Dao Mapper
 */

@Component
public interface AgileDataLogSqlMapper extends BaseMapper<AgileDataLogSql> {
    /**
     * Inserts the whole collection in one call and returns the rows affected.
     */
    int insertBatchSomeColumn(Collection<AgileDataLogSql> entityList);

    int removeAgileDataLog(AgileDataLogSql updateAgileDataLogSql);
}
