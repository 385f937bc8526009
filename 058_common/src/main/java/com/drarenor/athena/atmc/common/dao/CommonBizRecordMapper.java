/*
 * MyBatis-Plus mapper for CommonBizRecord rows that adds one insert-or-update statement to generic
 * CRUD.
 */
package com.drarenor.athena.atmc.common.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.CommonBizRecord;

import org.springframework.stereotype.Component;

/**
 * 通用业务记录 DAO
 */
@Component
public interface CommonBizRecordMapper extends BaseMapper<CommonBizRecord> {
	Integer insertOrUpdate(CommonBizRecord bean);
}
