/*
 * Groups, filters and sorts log lists in memory after they are loaded. The mapping methods choose
 * a key getter by comparing the type string with MappingTypeEnum values, then group through mapBy.
 * Filtering uses matches, where a condition absent from the map always passes. Ordering uses
 * latestFirst, which sorts newest first with null times last; the sort methods reorder each
 * group's list in place.
 */
package com.drarenor.athena.itsys.service;

import com.drarenor.athena.itsys.enums.ActivityLogConditionEnum;
import com.drarenor.athena.itsys.enums.MappingTypeEnum;
import com.drarenor.athena.itsys.enums.TaskLogConditionEnum;
import com.drarenor.athena.itsys.model.ActivityLog;
import com.drarenor.athena.itsys.model.ErrorMessage;
import com.drarenor.athena.itsys.model.MonitorLog;
import com.drarenor.athena.itsys.model.ProjectLog;
import com.drarenor.athena.itsys.model.TaskLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * 日志的内存筛选、分组与排序
 */
@Service
public class LogManipulateService {

    /**
     * Reverse natural order on createdTime, with nulls placed last. For times t1 < t2 and one
     * null, the order is [t2, t1, null], so the first element is the newest known entry.
     */
    private static <T> Comparator<T> latestFirst(Function<T, Date> pCreatedTime) {
        return Comparator.comparing(pCreatedTime, Comparator.nullsLast(Comparator.<Date>reverseOrder()));
    }

    /**
     * A LinkedHashMap keeps keys in the order they first appear. A null input list gives an empty
     * map, and logs whose key is null are dropped rather than grouped under null.
     */
    private static <T> Map<String, List<T>> mapBy(List<T> pLogs, Function<T, String> pKey) {
        Map<String, List<T>> tMap = new LinkedHashMap<>();
        if (pLogs != null) {
            for (T tLog : pLogs) {
                if (pKey.apply(tLog) != null) {
                    tMap.computeIfAbsent(pKey.apply(tLog), k -> new ArrayList<>()).add(tLog);
                }
            }
        }
        return tMap;
    }

    /**
     * A condition absent from the map always passes. A present condition uses Objects.equals, so a
     * key mapped to null matches only logs whose field is also null.
     */
    private static boolean matches(Map<String, String> pConditions, Enum<?> pCondition, String pValue) {
        return !pConditions.containsKey(pCondition.toString()) || Objects.equals(pConditions.get(pCondition.toString()), pValue);
    }

    /**
     * Compares the requested type with the enum's type strings; any unmatched or null type falls
     * through to grouping by process serial number.
     */
    public Map<String, List<ErrorMessage>> mapErrorMessageByType(List<ErrorMessage> pLogs, String pType) {
        if (MappingTypeEnum.TRACE_ID.getType().equals(pType)) {
            return mapBy(pLogs, ErrorMessage::getTraceId);
        }
        if (MappingTypeEnum.TASK_UID.getType().equals(pType)) {
            return mapBy(pLogs, ErrorMessage::getTaskUid);
        }
        if (MappingTypeEnum.APP_ID.getType().equals(pType)) {
            return mapBy(pLogs, ErrorMessage::getAppId);
        }
        return mapBy(pLogs, ErrorMessage::getProcessSerialNumber);
    }

    public Map<String, List<ProjectLog>> mapProjectLogByType(List<ProjectLog> pLogs, String pType) {
        if (MappingTypeEnum.TRACE_ID.getType().equals(pType)) {
            return mapBy(pLogs, ProjectLog::getTraceId);
        }
        if (MappingTypeEnum.APP_ID.getType().equals(pType)) {
            return mapBy(pLogs, ProjectLog::getAppId);
        }
        return mapBy(pLogs, ProjectLog::getProcessSerialNumber);
    }

    /**
     * For monitor logs, the APP_ID type groups by appCode, and every other type, including null,
     * groups by trace id.
     */
    public Map<String, List<MonitorLog>> mapMonitorLogByType(List<MonitorLog> pLogs, String pType) {
        if (MappingTypeEnum.APP_ID.getType().equals(pType)) {
            return mapBy(pLogs, MonitorLog::getAppCode);
        }
        return mapBy(pLogs, MonitorLog::getTraceId);
    }

    public Map<String, List<TaskLog>> mapTaskLogByType(List<TaskLog> pLogs, String pType) {
        if (MappingTypeEnum.TASK_UID.getType().equals(pType)) {
            return mapBy(pLogs, TaskLog::getTaskUid);
        }
        if (MappingTypeEnum.APP_ID.getType().equals(pType)) {
            return mapBy(pLogs, TaskLog::getAppId);
        }
        return mapBy(pLogs, TaskLog::getProcessSerialNumber);
    }

    /**
     * 每组按创建时间由新到旧排序, 第一笔为最新
     */
    public void sortLatestMonitorLog(Map<String, List<MonitorLog>> pLogMap) {
        // Sorts each group's list in place, so the lists must be mutable; the ArrayLists built by
        // mapBy are.
        pLogMap.values().forEach(list -> list.sort(latestFirst(MonitorLog::getCreatedTime)));
    }

    public void sortLatestProjectLog(Map<String, List<ProjectLog>> pLogMap) {
        pLogMap.values().forEach(list -> list.sort(latestFirst(ProjectLog::getCreatedTime)));
    }

    public TaskLog getLatestTaskLog(List<TaskLog> pTaskLogs) {
        // The minimum under the newest-first comparator is the newest log; an empty list returns
        // null, and a null list throws.
        return pTaskLogs.stream().min(latestFirst(TaskLog::getCreatedTime)).orElse(null);
    }

    /**
     * Each of the four conditions applies only if its key is in the map, so an empty map returns
     * all logs; input order is kept and nothing is sorted.
     */
    public List<TaskLog> getTargetTaskLogs(List<TaskLog> pTaskLogs, Map<String, String> pConditions) {
        return pTaskLogs.stream()
                .filter(one -> matches(pConditions, TaskLogConditionEnum.TENANT_ID, one.getTenantId())
                        && matches(pConditions, TaskLogConditionEnum.PROCESS_SERIAL_NUMBER, one.getProcessSerialNumber())
                        && matches(pConditions, TaskLogConditionEnum.APP_ID, one.getAppId())
                        && matches(pConditions, TaskLogConditionEnum.TASK_UID, one.getTaskUid()))
                .collect(Collectors.toList());
    }

    /**
     * 按条件筛选活动日志; 带 TOP_ONE_RECORD 时只回传最新的一笔
     */
    public List<ActivityLog> getTargetActivityLogs(List<ActivityLog> pActivityLogs, Map<String, String> pConditions) {
        // Filters first, then sorts the matches newest first by createdTime, so the first element
        // is the latest matching activity.
        List<ActivityLog> tTargets = pActivityLogs.stream()
                .filter(one -> matches(pConditions, ActivityLogConditionEnum.TENANT_ID, one.getTenantId())
                        && matches(pConditions, ActivityLogConditionEnum.PROCESS_SERIAL_NUMBER, one.getProcessSerialNumber())
                        && matches(pConditions, ActivityLogConditionEnum.APP_ID, one.getAppId())
                        && matches(pConditions, ActivityLogConditionEnum.TASK_UID, one.getTaskUid())
                        && matches(pConditions, ActivityLogConditionEnum.ACTIVITY_UID, one.getActivityUid())
                        && matches(pConditions, ActivityLogConditionEnum.TASK_CARD_ID, one.getTaskCardId()))
                .sorted(latestFirst(ActivityLog::getCreatedTime))
                .collect(Collectors.toList());
        // Only the presence of the TOP_ONE_RECORD key matters; its value is ignored. With zero or
        // one match, the sorted list is returned unchanged.
        if (pConditions.containsKey(ActivityLogConditionEnum.TOP_ONE_RECORD.toString()) && tTargets.size() > 1) {
            // Copies into an ArrayList so the caller gets a mutable one-element list holding the
            // newest match.
            return new ArrayList<>(Collections.singletonList(tTargets.get(0)));
        }
        return tTargets;
    }
}
