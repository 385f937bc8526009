/*
 * Loads to-do read records for a set of application and user pairs.
 */
package com.drarenor.athena.semc.mapper.portal;

import org.apache.ibatis.annotations.Select;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.TodoRead;
import com.drarenor.athena.semc.proxy.iam.service.model.AppUserDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TodoReadMapper extends BaseMapper<TodoRead> {
    /**
     * Each AppUserDTO adds one OR-joined clause pairing its appId with its verifyUserId, so a row
     * matches if any pair does.
     */
    @Select("<script>select * from semc_todo_read where <foreach collection='verifyUserIdList' item='u' open='(' separator=' or ' close=')'>(app_id = #{u.appId} and to_do_user = #{u.verifyUserId})</foreach></script>")
    List<TodoRead> queryToDoReadByUserId(@Param("verifyUserIdList") List<AppUserDTO> verifyUserIdList);
}
