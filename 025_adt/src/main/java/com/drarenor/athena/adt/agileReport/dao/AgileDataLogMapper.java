/*
 * MyBatis-Plus mapper for data log rows, adding one custom update beside inherited BaseMapper
 * CRUD.
 */
package com.drarenor.athena.adt.agileReport.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.adt.domain.po.AgileDataLog;

import org.springframework.stereotype.Component;

/*
提供数据日志Dao Mapper
 */

@Component
public interface AgileDataLogMapper extends BaseMapper<AgileDataLog> {
    /**
     * Returns the affected row count.
     */
    int updateAgileDataLog(AgileDataLog agileDataLog);
}
