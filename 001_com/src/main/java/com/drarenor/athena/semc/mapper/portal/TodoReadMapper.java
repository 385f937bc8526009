package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.TodoRead;
import com.drarenor.athena.semc.proxy.iam.service.model.AppUserDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Mapper for to-do read records.
 */
public interface TodoReadMapper extends BaseMapper<TodoRead> {
    /**
     * Matches read records against the user DTOs passed in the list.
     */
    List<TodoRead> queryToDoReadByUserId(@Param("verifyUserIdList") List<AppUserDTO> verifyUserIdList);
}
