package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclProcessLog;

/**
 * <p>
 * 处理日志表 Mapper 接口
 * </p>
 *
 */
public interface SclProcessLogMapper extends BaseMapper<SclProcessLog> {

}
