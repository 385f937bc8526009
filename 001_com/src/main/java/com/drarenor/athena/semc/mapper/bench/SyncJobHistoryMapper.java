package com.drarenor.athena.semc.mapper.bench;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.bench.SyncJobHistory;

/**
 * <p>
 * 同步排程信息历史 Mapper 接口
 * </p>
 */
public interface SyncJobHistoryMapper extends BaseMapper<SyncJobHistory> {

}
