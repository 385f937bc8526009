package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.SyncToDoRecord;

import org.apache.ibatis.annotations.Param;

/**
 * Mapper for to-do sync records, with one custom insert.
 */
public interface SyncToDoRecordMapper extends BaseMapper<SyncToDoRecord> {
    Integer addRecord(@Param("record") SyncToDoRecord record);
}
