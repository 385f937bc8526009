/*
 * MyBatis-Plus mapper rooted on DemoData whose declared queries each take only a tenant id and
 * return rows of another domain type: processes, tasks, activities, backlogs, BPM activities,
 * activity steps, workitems and activity definitions. Each tenantId argument is bound through
 * @Param, so the statement reads it by that name. BaseMapper also supplies generic CRUD on
 * DemoData itself, which none of the declared methods touch.
 */
package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.domain.DemoData;
import com.drarenor.athena.atmc.http.domain.Activity;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * Every declared query is scoped by tenant id alone and returns all matching rows as a list;
 * MyBatis yields an empty list, not null, when a tenant has none, so callers can iterate without a
 * null check.
 */
@Component
public interface DemoDataMapper extends BaseMapper<DemoData> {

    /**
     * 查询流程跟踪视图实例数据
     * @param tenantId
     * @return
     */
    List<BpmProcess> selectBpmProcess(@Param("tenantId")String tenantId);

    /**
     * 获取用户任务信息
     * @param tenantId
     * @return
     */
    List<Task> selectTasks(@Param("tenantId")String tenantId);

    /**
     * 查询活动信息（trace视图）
     * @param tenantId
     * @return
     */
    List<Activity> selectActivitys(@Param("tenantId")String tenantId);

    /**
     * 查询backlog表信息
     * @param tenantId
     * @return
     */
    List<Backlog> selectBacklogs(@Param("tenantId")String tenantId);

    /**
     * 查询bpmActivity表信息
     * @param tenantId
     * @return
     */
    List<BpmActivity> selectBpmActivitys(@Param("tenantId")String tenantId);

    /**
     * 查询bpmActivityStep表信息
     * @param tenantId
     * @return
     */
    List<BpmActivityStep> selectBpmActivitySteps(@Param("tenantId")String tenantId);

    /**
     * 查询bpmActivityWorkItem表信息
     * @param tenantId
     * @return
     */
    List<BpmActivityWorkitem> selectBpmActivityWorkitems(@Param("tenantId")String tenantId);

    /**
     * 查询activityDefine表信息
     * @param tenantId
     * @return
     */
    List<ActivityDefine> selectActivityDefines(@Param("tenantId")String tenantId);

}
