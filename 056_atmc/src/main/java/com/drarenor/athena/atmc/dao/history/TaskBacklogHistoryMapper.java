/*
 * MyBatis-Plus mapper over TaskBacklogHistoryDTO: project and task definitions per user and
 * tenant, a paged history query with a separate count, an unpaged history query and a search for
 * main tasks to close.
 */
package com.drarenor.athena.atmc.dao.history;

import com.drarenor.athena.atmc.http.restful.ptm.model.ProjectAndTaskDefDto;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.drarenor.athena.atmc.history.model.OldTaskClosedDTO;
import com.drarenor.athena.atmc.history.model.TaskBacklogHistoryDTO;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * TaskBacklogHistoryMapper
 */
public interface TaskBacklogHistoryMapper extends BaseMapper<TaskBacklogHistoryDTO> {
    List<ProjectAndTaskDefDto> queryListDefForProject(String userId, String tenantId);
    List<ProjectAndTaskDefDto> queryListDefForTask(String userId, String tenantId);
    /**
     * The wrapper is bound under the MyBatis-Plus wrapper name so the mapper XML can splice its
     * conditions, and the map under "map"; the count and page queries take the same two arguments.
     */
    int findHistoryPageCount(@Param(Constants.WRAPPER) LambdaQueryWrapper<TaskBacklogHistoryDTO> lambdaQueryWrapper, @Param("map") Map<String,Object> map);
    IPage<TaskBacklogHistoryDTO> findHistoryPage(@Param(Constants.WRAPPER) LambdaQueryWrapper<TaskBacklogHistoryDTO> lambdaQueryWrapper, @Param("map") Map<String,Object> map, Page<TaskBacklogHistoryDTO> page);
    List<TaskBacklogHistoryDTO> findHistoryByParam(QueryWrapper queryWrapper, Map<String,Object> map);
    List<OldTaskClosedDTO> findNeedClosedMainTask(Map<String,Object> paramMap);
}
