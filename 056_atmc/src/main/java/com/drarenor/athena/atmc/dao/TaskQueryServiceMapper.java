/*
 * Mapper typed on TaskQueryService whose one custom query pages tasks by a parameter map; its Page
 * argument is what the MySQL pagination interceptor limits.
 */
package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.task.service.TaskQueryService;

import java.util.Map;

/**
 * TaskQueryServiceMapper
 */
public interface TaskQueryServiceMapper extends BaseMapper<TaskQueryService> {
    IPage<Task> findProjectByParam(Map<String,Object> map, Page page);
}
