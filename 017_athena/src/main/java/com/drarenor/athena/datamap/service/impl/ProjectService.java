/*
 * Serves process-project data (projects, their manual-trigger tasks, monitor rules and tenant task
 * customisations) from MongoDB. Most reads go through DataMapPickService, either as map-based
 * BasicQuery lookups or through its tenant and system templates. Two methods query the
 * "dataMapSystem" MongoTemplate directly. saveCustBizConfig replaces a stored custom-task
 * configuration and then calls setTaskCustomConfig once per listed task. That helper merges the
 * system task definition, any existing tenant copy and the requested skip settings into one
 * tenant-scoped task document.
 */
package com.drarenor.athena.datamap.service.impl;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.athena.kmservice.povo.DataRequest;
import com.drarenor.athena.datamap.service.IProjectService;
import com.drarenor.athena.datamap.service.inner.DataMapPickService;
import com.drarenor.athena.domain.core.MonitorRuleAdapter;
import com.drarenor.athena.domain.core.Project;
import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.domain.core.dtdflow.CustBizTask;
import com.drarenor.athena.domain.core.view.PageView;
import com.drarenor.athena.domain.customBizTask.CustBizTaskConfigDTO;
import com.drarenor.athena.domain.customBizTask.CustConfigGroupSkip;
import com.drarenor.athena.domain.customBizTask.CustGroupSkipCondition;
import com.drarenor.athena.domain.customBizTask.CustomSkipExpression;
import com.drarenor.athena.dto.BasicQuery;
import com.drarenor.athena.kmservice.aspect.MyExceptionHandler;
import com.drarenor.athena.kmservice.locale.Lang;
import com.drarenor.athena.kmservice.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * 流程项目服务
 */
@Lang
@MyExceptionHandler
@Service
public class ProjectService implements IProjectService {

    private static final Logger log = LoggerFactory.getLogger(ProjectService.class);

	/**
	 * Injected "dataMapSystem" template; only getMonitorConfig and getProjectByAuthorityPrefix
	 * query it directly, every other method goes through dataPickService.
	 */
	@Autowired
    @Qualifier("dataMapSystem")
	MongoTemplate mongoTemplate;
	@Autowired
	DataMapPickService dataPickService;

    /**
     * 查询及时用户可以操作的流程
     * @param projectCode
     * @param stateCode
     * @return
     * @throws DWException
     */
    public Project getUserProject(String projectCode, String stateCode) throws DWException {
        // All three entries are equality filters: the project must match the primary code and
        // initial state, and have executeType "user"; null comes back when nothing matches.
        Project up = null;
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("primaryProjectCode", projectCode);
        param.put("init.code", stateCode);
        param.put("executeType", "user");
        up= dataPickService.findOne(BasicQuery.of(param, null),Project.class);
        return up;
    }

    /**
     * 流程查询流程手动触发的任务.
     *
     * @param projectCode 流程code
     * @return 流程手动触发的任务
     * @throws DWBusinessException 业务异常
     */
    public Task manualProjectPageTask(String projectCode) throws DWBusinessException {
		Map<String, Object> query2 = new HashMap<String, Object>();
		query2.put("project", projectCode);
		query2.put("pageType", 1);
        // pageType 1 selects the project's manual-trigger page; without that page there is no task
        // to look up and the method returns null.
        PageView pageView = dataPickService.findBetter(BasicQuery.of(query2, null), PageView.class);
		if (null != pageView) {
			Map<String, Object> query3 = new HashMap<String, Object>();
			query3.put("pageCode", pageView.getCode());
			List<Task> tasks3 = dataPickService.find(BasicQuery.of(query3, null), Task.class);
			if (CollectionUtils.isNotEmpty(tasks3)) {
				// Several tasks may share the page code; only the first in the returned list is
				// used.
				Task taskMaster3 = tasks3.get(0);
				return taskMaster3;
			}
		}
		return null;
	}

    /**
     * 查询流程列表
     * @param query
     * @return 流程列表
     * @throws DWException
     */
    @Override
    public List<Project> postProjects(BasicQuery query) throws DWException {
        List<Project> list = dataPickService.find(query,Project.class);
        return list;
    }

    /**
     * 查询单笔Project
     * @param request
     * @return
     * @throws DWException
     */
    @Override
    public Project postProject(BasicQuery request) throws DWException {
        Project project = dataPickService.findBetter(request,Project.class);
        return project;
    }

    /**
     * 查询单笔流程
     * @param code
     * @return 流程
     * @throws DWException
     */
    @Override
    public Project getProjectByCode(String code) throws DWException {
        Project p= dataPickService.findBetter(code,Project.class);
        return p;
    }

    /**
     * 查询流程(修復專用)
     * @param code
     * @return 流程
     * @throws DWException
     */
    @Override
    @Deprecated
    public Project postFixProjectByCode(String code) throws DWException {
        log.info("fix Project:{}",code);
        String version = dataPickService.tenantVersion();
        String tenantId = ServiceUtils.getTenantId();
        // Matches any stored version up to the tenant's version (lte), so an older document can be
        // picked when no exact version exists.
        Project project =dataPickService.tenantTemplate().findOne(Query.query(Criteria.where("code").is(code)
                .and("tenantId").is(tenantId)
                .and("version").lte(version)), Project.class);
        // Both distance fields are cleared and the document is saved back, so this read also
        // rewrites the stored project.
        project.setDueDateTimeDistance(null);
        project.setDateTimeDistance(null);
        dataPickService.tenantTemplate().save(project);
        return project;
    }

    /**
     * 查询单笔Project
     * @param request
     * @return 流程
     * @throws DWException
     */
    @Override
    public Project postProjectByCode(DataRequest request) throws DWException {
        Map<String, Object> param = new HashMap<>();
        param.put("code",request.getCode());
        // The EOC info from the request is passed as the query's second argument together with the
        // code filter.
        Project p= dataPickService.findBetter(BasicQuery.of(param, request.getEocInfo()),Project.class);
        return p;
    }

     /**
     * 按指定租户查询单笔流程
     * @param code----项目code
     * @param tenantId----租戶
     * @return 流程
     * @throws DWException
     */
    @Override
    public Project getProjectByCode2(String code, String tenantId) throws DWException {
        // Writes the given tenantId into the current context's profiles before the lookup; the
        // code does not restore the previous value afterwards, so later calls in the same context
        // see the new tenant.
        ServiceUtils.getContext().getProfiles().put("tenantId",tenantId);
        Project p = dataPickService.findBetter(code,Project.class);
        return p;
    }

    @Override
    public MonitorRuleAdapter getMonitorConfig(String id) throws DWException {
        String tenantId = ServiceUtils.getTenantId();
        // Looked up by dataEventId only, with no tenant filter.
        MonitorRuleAdapter ruleAdapter = mongoTemplate.findOne(Query.query(Criteria.where("dataEventId").is(id)), MonitorRuleAdapter.class);
        if (null != ruleAdapter) {
            // The current tenant id is set on the returned object only; nothing is saved back.
            ruleAdapter.setTenantId(tenantId);
        }
        return ruleAdapter;
    }

    /**
     * 按权限前缀查询系统流程清单
     * @return
     * @throws DWException
     */
    @Override
    public List<Project> getProjectByAuthorityPrefix(String authorityPrefix) throws DWException {
        // tenantId "SYSTEM" restricts the result to system-level projects with this authority
        // prefix.
        List<Project> projects = mongoTemplate.find
                (Query.query(
                        Criteria.where("authorityPrefix").is(authorityPrefix)
                                .and("tenantId").is("SYSTEM"))
                    ,Project.class);

        return projects;
    }

    /**
     * 获取可自定义的业务流程
     * @param appCode
     * @return
     * @throws DWException
     */
    @Override
    public List<Project> getCustBizProjectByApp(String appCode) throws DWException {
        String version = dataPickService.tenantVersion();
        if (StringUtils.isEmpty(version)) {
            // When the tenant has no version (null or empty string), "2.0" is used; the same
            // fallback appears in getCustBizField and setTaskCustomConfig.
            version = "2.0";
        }
        Query query = Query.query(Criteria.where("application").is(appCode).and("taskCanCustom").is(Boolean.TRUE).and("version").is(version));
        List<Project> projectList = dataPickService.systemTemplate().find(query, Project.class);
        return projectList;
    }

    /**
     * 获取可自定义的业务字段
     * @param appCode
     * @param projectCode
     * @return
     * @throws DWException
     */
    @Override
    public List<CustGroupSkipCondition> getCustBizField(String appCode, String projectCode) throws DWException {
        String version = dataPickService.tenantVersion();
        if (StringUtils.isEmpty(version)) {
            version = "2.0";
        }
        Query query = Query.query(Criteria.where("code").is(projectCode).and("version").is(version));
        Project project = dataPickService.systemTemplate().findOne(query, Project.class);

        // Returns null, not an empty list, when the project or its custom skip config is missing.
        if (null != project && null != project.getCustomSkipConfig()) {
            return project.getCustomSkipConfig().getCustomSKipConditions();
        }
        return null;
    }

    /**
     * 保存前端自定义节点配置
     * @param configDTO
     * @return
     * @throws DWException
     */
    @Override
    public CustBizTaskConfigDTO saveCustBizConfig(CustBizTaskConfigDTO configDTO) throws DWException {
        // A new config gets a 32-character id: a 36-character random UUID with its four dashes
        // removed.
        if (StringUtils.isEmpty(configDTO.getCode())) {
            configDTO.setCode(UUID.randomUUID().toString().replace("-", ""));
        }
        else {
            // An existing code is treated as a replace: the stored document with that code is
            // deleted before the new one is saved, so at most one document per code remains from
            // this path.
            Query query = Query.query(Criteria.where("code").is(configDTO.getCode()));
            dataPickService.tenantTemplate().remove(query, "customBizTaskConfig");
        }

        // The config is saved before any task is processed, so a failure in the loop below leaves
        // the config saved and earlier tasks already updated.
        dataPickService.tenantTemplate().save(configDTO, "customBizTaskConfig");

        List<CustBizTask> bizTasks = configDTO.getBizTasks();
        // The lambda cannot throw the checked DWException, so it is wrapped in a RuntimeException;
        // this aborts the remaining tasks.
        bizTasks.stream().forEach(v -> {
            try {
                setTaskCustomConfig(v, configDTO);
            } catch (DWException e) {
                throw new RuntimeException(e);
            }
        });

        return configDTO;
    }

    /**
     * 设置任务自定义
     * @param custBizTask
     * @param configDTO
     */
    private void setTaskCustomConfig(CustBizTask custBizTask, CustBizTaskConfigDTO configDTO) throws DWException {
        String version = dataPickService.tenantVersion();
        if (StringUtils.isEmpty(version)) {
            version = "2.0";
        }

        Task task = dataPickService.systemTemplate().findOne(Query.query(Criteria.where("code").is(custBizTask.getCode()).and("version").is(version)), Task.class);
        // Tasks unknown to the system template are silently skipped.
        if (null == task) {
            return;
        }
        task.setProjectCode(configDTO.getProjectCode());

        // Only the tenant's plain copy is considered: documents with a pluginId or eocInfo set are
        // excluded by the null matches.
        Task tanantTask = dataPickService.tenantTemplate().findOne(Query.query(Criteria.where("code").is(custBizTask.getCode())
                .and("tenantId").is(ServiceUtils.getTenantId()).and("pluginId").is(null).and("eocInfo").is(null)), Task.class);

        if (null == tanantTask) {
            // First customisation: request values are copied onto the system task, limited to
            // properties declared on Task.
            BeanUtils.copyProperties(custBizTask, task, Task.class);
        } else {
            // The system's customCanSkip is put on the tenant copy first, so the copy below cannot
            // overwrite it with the tenant's older value.
            tanantTask.setCustomCanSkip(task.getCustomCanSkip());
            BeanUtils.copyProperties(tanantTask, task, Task.class);
            // After overlaying the tenant copy, only customSkip is taken from the request.
            task.setCustomSkip(custBizTask.getCustomSkip());
        }

        List<CustConfigGroupSkip> groupSkipConfigs = configDTO.getGroupSkipConfig();
        if (!CollectionUtils.isEmpty(groupSkipConfigs)) {
            List<CustGroupSkipCondition> groupSkipConditions = new ArrayList<>();
            groupSkipConfigs.stream().forEach(v -> {
                CustGroupSkipCondition groupSkipCondition = new CustGroupSkipCondition();
                // A group contributes a condition only if it lists this task's code; other groups
                // are ignored.
                Optional<Task> groupCustTask = v.getBizTasks().stream().filter(t -> t.getCode().equals(custBizTask.getCode())).findFirst();
                if (groupCustTask.isPresent()) {
                    groupSkipCondition.setCustomSkip(groupCustTask.get().getCustomSkip());
                    List<CustomSkipExpression> customSkipExpressions = new ArrayList<>();
                    v.getCustomSkipConditions().stream().forEach(c -> {
                        CustomSkipExpression customSkipExpression = new CustomSkipExpression();
                        BeanUtils.copyProperties(c, customSkipExpression, CustomSkipExpression.class);
                        // The group condition's key becomes the expression's var; the other
                        // matching properties come from the bean copy above.
                        customSkipExpression.setVar(c.getKey());
                        customSkipExpressions.add(customSkipExpression);
                    });
                    groupSkipCondition.setExpressions(customSkipExpressions);
                    groupSkipConditions.add(groupSkipCondition);
                }
            });

            // With no matching group, the task keeps whatever customSkipConditions it already
            // carried from the copies above.
            if (!CollectionUtils.isEmpty(groupSkipConditions)) {
                task.setCustomSkipConditions(groupSkipConditions);
            }
        }

        if (tanantTask != null) {
            // The previous tenant copy is deleted by id and tenant before the merged task is
            // saved, so the tenant ends with one plain copy.
            dataPickService.tenantTemplate().remove(Query.query(Criteria.where("_id").is(tanantTask.getId())
                    .and("tenantId").is(ServiceUtils.getTenantId())), Task.class);
        }

        // The merged object started as the system task, so it is stamped with the current tenant
        // before saving.
        task.setTenantId(ServiceUtils.getTenantId());

        task.setCustomGroupSkip(configDTO.getCustomGroupSkip());
        // Saved explicitly into the "task" collection.
        dataPickService.tenantTemplate().save(task, "task");
    }
}
