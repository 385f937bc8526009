/*
 * Reads task definitions from the "task" collection at the tenant's version. tasks() is the shared
 * core: it keeps the tenant's own tasks together with "SYSTEM" tasks and tasks with no tenant,
 * then keeps one task per code. The methods that work by app first turn app codes into task codes
 * through DataPickService.applicationRelations and then call tasks(). getExportAndImportConfig is
 * the only method that reads another collection.
 */
package com.drarenor.athena.agiledataquery.service.impl;

import com.drarenor.athena.agiledataquery.domain.Task;
import com.drarenor.athena.agiledataquery.domain.activity.ExportAndImportConfig;
import com.drarenor.athena.agiledataquery.domain.app.ApplicationRelation;
import com.drarenor.athena.agiledataquery.service.inner.DataPickService;
import com.drarenor.athena.agiledataquery.service.inner.KgInnerService;
import com.drarenor.athena.agiledataquery.utils.AthenaUtils;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * The tasks and their activities answered here (ITaskService by the same method names); KG answers the rest.
 */
@Service
public class TaskServiceImpl {

    private static final String TASK = "task";

    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    private DataPickService dataPickService;

    @Autowired
    private KgInnerService kgInnerService;

    /** the task at the tenant's version, the tenant's own before the standard one */
    public Object getDefinition(String taskId) {
        // getDefinition returns the single merged task for the id, or null if there is none at
        // this version.
        List<Task> tasks = tasks(Collections.singletonList(taskId));
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    public Object getActivities(String taskId) {
        Task task = (Task) getDefinition(taskId);
        // A missing task yields an empty list instead of null.
        return task == null ? Collections.emptyList() : task.getActivities();
    }

    public Object getAllTasks() {
        // A null code list means no code filter, so every task at the version is returned, one per
        // code.
        return tasks(null);
    }

    public Object getTenantTasksByAppCode(String appCode) throws DWBusinessException {
        // Codes are made distinct; an empty result returns at once and skips the task query.
        List<String> codes = dataPickService.applicationRelations(appCode, TASK, null, null, null).stream()
                .map(ApplicationRelation::getCode).distinct().collect(Collectors.toList());
        return codes.isEmpty() ? Collections.emptyList() : tasks(codes);
    }

    /** the tasks of the apps the tenant bought */
    public Object getTenantTask() throws DWBusinessException {
        List<String> apps = dataPickService.tenantApps(AthenaUtils.getTenantId());
        // Without bought apps the relation lookup is skipped altogether.
        List<String> codes = apps.isEmpty() ? Collections.emptyList() : dataPickService.applicationRelations(apps, TASK, null, null, null).stream()
                .map(ApplicationRelation::getCode).distinct().collect(Collectors.toList());
        return codes.isEmpty() ? Collections.emptyList() : tasks(codes);
    }

    /** the apps the task belongs to */
    public Object getAppSubscription(String taskId) throws DWBusinessException {
        // Returns the distinct app codes related to this one task.
        return dataPickService.applicationRelations(TASK, Collections.singletonList(taskId)).stream()
                .map(ApplicationRelation::getAppCode).distinct().collect(Collectors.toList());
    }

    public List<ExportAndImportConfig> getExportAndImportConfig() {
        // Reads every ExportAndImportConfig document, with no tenant or version filter.
        return mongoTemplate.findAll(ExportAndImportConfig.class);
    }

    private List<Task> tasks(Collection<String> codes) {
        // The code allows this tenant id to be null; in that case it still matches only tasks
        // whose tenantId is "SYSTEM" or null.
        String tenantId = AthenaUtils.getTenantIdSilent();
        Criteria criteria = Criteria.where("version").is(kgInnerService.getTenantVersion(tenantId))
                .and("tenantId").in(tenantId, "SYSTEM", null);
        if (codes != null) {
            criteria.and("code").in(codes);
        }
        // LinkedHashMap keeps the order in which each code first appears in the query result.
        Map<String, Task> byCode = new LinkedHashMap<>();
        for (Task task : mongoTemplate.find(Query.query(criteria), Task.class, TASK)) {
            Task kept = byCode.get(task.getCode());
            // && binds tighter than ||: the first task seen for a code is kept unless a later one
            // belongs to the current tenant and the kept one does not. Example: SYSTEM copy then
            // tenant copy gives the tenant copy; tenant copy then SYSTEM gives the tenant copy;
            // SYSTEM then null keeps SYSTEM.
            if (kept == null || tenantId != null && tenantId.equals(task.getTenantId()) && !tenantId.equals(kept.getTenantId())) {
                byCode.put(task.getCode(), task);
            }
        }
        return new ArrayList<>(byCode.values());
    }
}
