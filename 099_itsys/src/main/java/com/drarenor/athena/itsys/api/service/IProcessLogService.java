/*
 * Service contract for viewing, monitoring and managing process execution logs, blocked items and
 * exception details, keyed mostly by company id and process serial number.
 */
package com.drarenor.athena.itsys.api.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;

import java.util.Map;

public interface IProcessLogService extends DWService {
    /**
     * 流程执行记录
     */
    @AllowAnonymous
    public Map<String, Object> postView(String companyId,String processSerialNumber,String activityId,String taskId,
                                        String userId,String startTime,String endTime,String state) throws Exception;


    /**
     * 流程添加问题件接口
     */
    @AllowAnonymous
    public Map<String, Object> getBlockedSummary(Integer page, Integer count) throws Exception;


    /**
     * 流程异常详情
     */
    @AllowAnonymous
    public Map<String, Object> getExceptionDetailById(Long id) throws Exception;


    /**
     * 流程异常详情
     */
    @AllowAnonymous
    public Map<String, Object> getExceptionDetailByProcessSerialNumber(String processSerialNumber) throws Exception;

    /**
     * 数据删除
     */
    @AllowAnonymous
    public Map<String, Object> postDelete(String processSerialNumber) throws Exception;

    /**
     * 忽略问题件
     */
    @AllowAnonymous
    public Map<String, Object> postSetUserSend(String companyId,String ignoreUserId,String processSerialNumber) throws Exception;


    /**
     * 忽略问题件，判断当前用户是否是管理员
     */
    @AllowAnonymous
    public Map<String, Object> postCheckUserSend(String userId,String processSerialNumber) throws Exception;


    /**
     * 流程监控
     */
    @AllowAnonymous
    public Map<String, Object> postMonitorTime(String companyId,String processSerialNumber,String language) throws Exception;


    /**
     * 流程执行记录-返回项目维度流程
     */
    @AllowAnonymous
    public Map<String, Object> postProjectView(String companyId,String userIds,String processName,String startTime,
                                               String endTime, String state) throws Exception;
}
