/*
 * Reads single route_detail rows with annotated SQL, on top of the generic MyBatis-Plus CRUD
 * methods for RouteDetail. Each query lists its columns and finds one step of a route, either by
 * task UID plus task id or by pass value plus route id.
 */
package com.drarenor.athena.atmc.common.dao.route;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.route.RouteDetail;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Component;

/**
 * The interface Route detail mapper.
 */
@Component
public interface RouteDetailMapper extends BaseMapper<RouteDetail> {

    /**
     * 根据任务UID 和 任务ID 获取执行路径中的任务信息
     *
     * @param taskUid  任务UID
     * @param taskId 任务ID
     * @return 任务明细
     */
    @Select("select id,bpm_activity_id,task_uid,pre_task_uid,tm_activity_id,tm_activity_name,input_describe,forecast_activity,pass,route_id,tenant_id,task_id,create_date,modify_date from route_detail where task_uid = #{taskUid} and task_id = ${taskId}")
    RouteDetail getRouteDetailByTaskUid(@Param("taskUid") String taskUid,@Param("taskId") Long taskId);

    /**
     * Finds the step in one route whose pass column equals the given value. No match returns null;
     * more than one match makes MyBatis throw, because the method returns a single RouteDetail.
     */
    @Select("select id,bpm_activity_id,task_uid,pre_task_uid,tm_activity_id,tm_activity_name,input_describe,forecast_activity,pass,route_id,tenant_id,task_id,create_date,modify_date from route_detail where pass = #{pass} and route_id = ${routeId}")
    RouteDetail getRouteDetailByPassAndRouteId(@Param("pass") String pass,@Param("routeId") Long routeId);

}
