package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.http.restful.ptm.model.ReassignTrace;

/**
 * ReassignTraceMapper
 */
public interface ReassignTraceMapper extends BaseMapper<ReassignTrace> {

}
