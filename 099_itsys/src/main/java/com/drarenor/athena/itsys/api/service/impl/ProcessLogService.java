/*
 * Serves the process-log endpoints. The execution and project views delegate to
 * ExecutionViewProcessor and ProjectViewProcessor, stuck processes are paged in memory, error
 * details come from ErrorMessageDao, and monitor entries are found by going from ProjectLog trace
 * ids to MonitorLog. Deletion runs HQL through HibernateTemplate. The tenant comes either from a
 * companyId argument or from the DWServiceContext profile.
 */
package com.drarenor.athena.itsys.api.service.impl;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.itsys.api.service.IProcessLogService;
import com.drarenor.athena.itsys.api.service.processor.ExecutionViewProcessor;
import com.drarenor.athena.itsys.api.service.processor.ProjectViewProcessor;
import com.drarenor.athena.itsys.dao.ErrorMessageDao;
import com.drarenor.athena.itsys.dao.MonitorLogDao;
import com.drarenor.athena.itsys.dao.ProjectLogDao;
import com.drarenor.athena.itsys.enums.ExecutionViewSearchEnum;
import com.drarenor.athena.itsys.enums.LocaleEnum;
import com.drarenor.athena.itsys.enums.ProjectLogConditionEnum;
import com.drarenor.athena.itsys.model.ErrorMessage;
import com.drarenor.athena.itsys.model.MonitorLog;
import com.drarenor.athena.itsys.model.ProjectLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateTemplate;

/**
 * 流程执行记录、问题件与异常详情; 查询逻辑在 ExecutionViewProcessor / ProjectViewProcessor
 */
public class ProcessLogService implements IProcessLogService {

    /**
     * Entities that postDelete clears, in this order; each name is put into HQL, so each must be a
     * mapped entity with a processSerialNumber property.
     */
    private static final String[] LOG_ENTITIES = {"ProjectLog", "TaskLog", "ActivityLog", "ErrorMessage"};

    @Autowired
    private ExecutionViewProcessor executionViewProcessor;

    @Autowired
    private ProjectViewProcessor projectViewProcessor;

    @Autowired
    private ErrorMessageDao errorMessageDao;

    @Autowired
    private ProjectLogDao projectLogDao;

    @Autowired
    private MonitorLogDao monitorLogDao;

    @Autowired
    private HibernateTemplate hibernateTemplate;

    private static String currentTenantId() {
        // Reads the tenantId profile entry of the current DWServiceContext; a missing entry gives
        // null.
        return (String) DWServiceContext.getContext().getProfile().get("tenantId");
    }

    /**
     * 流程执行记录: 有流程序号时查 startTime 起该流程的记录, 否则按日期与状态全查
     */
    @Override
    public Map<String, Object> postView(String companyId, String processSerialNumber, String activityId, String taskId,
                                        String userId, String startTime, String endTime, String state) throws Exception {
        // The processor's arguments are positional, and startTime fills both the third and the
        // seventh slot.
        return executionViewProcessor.execute(companyId, "", startTime, endTime, state, null, startTime, processSerialNumber);
    }

    /**
     * 问题件(停在途中的流程)分页
     */
    @Override
    public Map<String, Object> getBlockedSummary(Integer page, Integer count) throws Exception {
        // Loads every stuck process of the current tenant at once; paging is then done on this
        // in-memory list.
        Map<String, Object> tResult = executionViewProcessor.execute(currentTenantId(), "", null, null,
                ExecutionViewSearchEnum.STUCK.getType(), null, null, null);
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> tList = (List<Map<String, Object>>) tResult.get("list");
        // The page number is 1-based and clamped: 0 or a negative value acts as page 1, and a
        // start past the end gives an empty page. For example, page 2 with count 10 over 15
        // entries gives tFrom 10 and returns entries 10 to 14.
        int tFrom = Math.min(Math.max(page - 1, 0) * count, tList.size());
        Map<String, Object> tReturn = new HashMap<>();
        tReturn.put("total", tList.size());
        // Copied so that the returned page does not depend on the full result list.
        tReturn.put("list", new ArrayList<>(tList.subList(tFrom, Math.min(tFrom + count, tList.size()))));
        return tReturn;
    }

    @Override
    public Map<String, Object> getExceptionDetailById(Long id) throws Exception {
        Map<String, Object> tReturn = new HashMap<>();
        tReturn.put("exception", errorMessageDao.get(id));
        return tReturn;
    }

    @Override
    public Map<String, Object> getExceptionDetailByProcessSerialNumber(String processSerialNumber) throws Exception {
        Map<String, Object> tReturn = new HashMap<>();
        // Scoped to the tenant from the service context, not to a caller-supplied id.
        tReturn.put("list", errorMessageDao.getErrorsBySerialNumbers(Collections.singletonList(processSerialNumber), currentTenantId()));
        return tReturn;
    }

    /**
     * 删除流程的项目、任务、活动与错误日志
     */
    @Override
    public Map<String, Object> postDelete(String processSerialNumber) throws Exception {
        int tDeleted = 0;
        // Each entity is deleted in its own transaction, so rows removed before a failure stay
        // removed.
        for (String tEntity : LOG_ENTITIES) {
            tDeleted += hibernateTemplate.execute(new HibernateCallback<Integer>() {
                @Override
                public Integer doInHibernate(Session pSession) throws HibernateException {
                    Transaction tx = pSession.beginTransaction();
                    try {
                        // The entity name comes from the fixed LOG_ENTITIES array; only the serial
                        // number is bound as a parameter.
                        return pSession.createQuery("DELETE FROM " + tEntity + " where processSerialNumber = :serialNumber")
                                .setParameter("serialNumber", processSerialNumber).executeUpdate();
                    } finally {
                        tx.commit();
                    }
                }
            });
        }
        Map<String, Object> tReturn = new HashMap<>();
        // Total rows removed across all four entities.
        tReturn.put("count", tDeleted);
        return tReturn;
    }

    /**
     * 忽略问题件: 该流程的错误不再算作问题件
     */
    @Override
    public Map<String, Object> postSetUserSend(String companyId, String ignoreUserId, String processSerialNumber) throws Exception {
        // companyId is passed as the tenant here, and each matched error is saved on its own; an
        // unmatched serial number gives count 0.
        List<ErrorMessage> tErrors = errorMessageDao.getErrorsBySerialNumbers(Collections.singletonList(processSerialNumber), companyId);
        for (ErrorMessage tError : tErrors) {
            tError.setIsError(false);
            errorMessageDao.saveOrupdate(tError);
        }
        Map<String, Object> tReturn = new HashMap<>();
        tReturn.put("count", tErrors.size());
        return tReturn;
    }

    /**
     * 当前用户是否是流程的负责人
     */
    @Override
    public Map<String, Object> postCheckUserSend(String userId, String processSerialNumber) throws Exception {
        Map<String, String> tConditions = new HashMap<>();
        tConditions.put(ProjectLogConditionEnum.PROCESS_SERIAL_NUMBER.toString(), processSerialNumber);
        // True only if some project log for the serial number names userId as the person in
        // charge; a null userId or no logs gives false.
        boolean tInCharge = projectLogDao.fetch(tConditions).stream().anyMatch(one -> userId != null && userId.equals(one.getPersonInCharge()));
        Map<String, Object> tReturn = new HashMap<>();
        tReturn.put("result", tInCharge);
        return tReturn;
    }

    /**
     * 流程监控: 流程 trace 下的监测日志, 由新到旧
     */
    @Override
    public Map<String, Object> postMonitorTime(String companyId, String processSerialNumber, String language) throws Exception {
        List<ProjectLog> tProjects = projectLogDao.getProjectLogsBySerialNumbers(Collections.singletonList(processSerialNumber), companyId);
        // Several project logs may share one trace, so the ids are deduplicated before the monitor
        // query.
        List<String> tTraceIds = tProjects.stream().map(ProjectLog::getTraceId).distinct().collect(Collectors.toList());
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat formatToSecond = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Map<String, Object>> tList = new ArrayList<>();
        for (MonitorLog tMonitorLog : monitorLogDao.getMonitorLogsByTraceIds(tTraceIds, companyId)) {
            Map<String, Object> tNode = new HashMap<>();
            tNode.put("detectTime", tMonitorLog.getCreatedTime() == null ? null : formatToSecond.format(tMonitorLog.getCreatedTime()));
            tNode.put("ruleCode", tMonitorLog.getRuleCode());
            tNode.put("appCode", tMonitorLog.getAppCode());
            // zh_TW and en_US pick their own name; any other language, including null, falls back
            // to the zh_CN name.
            tNode.put("appName", LocaleEnum.ZH_TW.getType().equals(language) ? tMonitorLog.getAppNameZhTw()
                    : LocaleEnum.EN_US.getType().equals(language) ? tMonitorLog.getAppNameEnUs() : tMonitorLog.getAppNameZhCn());
            tList.add(tNode);
        }
        // Comparing the formatted strings sorts newest first, because the fixed-width, zero-padded
        // pattern orders the same way as time. A null time becomes the text "null", which sorts
        // above digit strings, so those entries come first.
        tList.sort((a, b) -> String.valueOf(b.get("detectTime")).compareTo(String.valueOf(a.get("detectTime"))));
        Map<String, Object> tReturn = new HashMap<>();
        tReturn.put("list", tList);
        return tReturn;
    }

    /**
     * 流程执行记录-项目维度: processName 为项目编码
     */
    @Override
    public Map<String, Object> postProjectView(String companyId, String userIds, String processName, String startTime,
                                               String endTime, String state) throws Exception {
        // Passes null first and processName second as the project code, then companyId, the time
        // range and the state.
        return projectViewProcessor.execute(null, processName, companyId, startTime, endTime, state);
    }
}
