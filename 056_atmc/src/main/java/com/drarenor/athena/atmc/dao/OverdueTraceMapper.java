package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.domain.OverdueTrace;

/**
 * OverdueTraceMapper
 */
public interface OverdueTraceMapper extends BaseMapper<OverdueTrace> {

}
