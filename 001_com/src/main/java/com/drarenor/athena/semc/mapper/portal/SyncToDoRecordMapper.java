/*
 * Logs each to-do synchronisation attempt with its request, response and status.
 */
package com.drarenor.athena.semc.mapper.portal;

import org.apache.ibatis.annotations.Insert;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.SyncToDoRecord;

import org.apache.ibatis.annotations.Param;

public interface SyncToDoRecordMapper extends BaseMapper<SyncToDoRecord> {
    /**
     * Inserts a single row with the seven listed columns; any other column takes the database
     * default.
     */
    @Insert("insert into t_sync_to_do_record (app_id, data_model, req_json, sync_type, sync_status, to_do_id, resp_json) values (#{record.appId}, #{record.dataModel}, #{record.reqJson}, #{record.syncType}, #{record.syncStatus}, #{record.toDoId}, #{record.respJson})")
    Integer addRecord(@Param("record") SyncToDoRecord record);
}
