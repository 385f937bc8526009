/*
 * Turns TmQueryAction configurations into DataSourceDTO objects, with protected builders meant for
 * code that extends this class. Each builder resolves the data source name, asks
 * queryActionService for one QueryAction per task (or one with no task), and may merge several
 * QueryActions by combining their parameter maps. It then hands the actions and a filtered list of
 * cloned TmDataProcess entries to DataSourceDTOFactory. create also builds the composite MIX_MERGE
 * and MIX_LEFT_JOIN types by calling itself for the left query and for each right query. Most
 * builders then copy limit, notArray and metadata fields onto the result, and create also adds a
 * title and backlog-derived extended data.
 */
package com.drarenor.athena.uibot.activity.service;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.QueryAction;
import com.drarenor.athena.uibot.activity.domain.TmDataFilter;
import com.drarenor.athena.uibot.activity.domain.TmDataProcess;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.constant.ErrorCodeEnum;
import com.drarenor.athena.uibot.support.atmc.domain.ProjectData;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 数据源服务基类
 */
@Service
public class DataSourceAnalysisServiceBase {

    /**
     * Builds each QueryAction; every builder here treats a null return as nothing to query, and
     * either skips that task or returns null.
     */
    @Autowired
    protected QueryActionCreateService queryActionService;

    /**
     * Supplies the localized message template for the unsupported-type error in
     * createBatchQueryBacklog; the type is inserted with String.format.
     */
    @Autowired
    private MessageUtils messageUtils;

    /**
     * 创建没有待办信息的数据源信息
     *
     * @param executeContext
     * @param dataSourceName 数据源key
     * @param tmQueryAction  数据查询对象
     * @return
     */
    protected DataSourceDTO createDataSourceWithoutTask(ExecuteContext executeContext, String dataSourceName, TmQueryAction tmQueryAction) {
        //优先使用查询配置的name
        dataSourceName = StringUtils.isNotBlank(tmQueryAction.getName()) ? tmQueryAction.getName() : dataSourceName;
        // With no task involved, the QueryAction is built from the execution context and the
        // config alone; a null result makes the method return null without looking at processors.
        QueryAction queryAction = queryActionService.createDataSourceWithoutTask(executeContext, tmQueryAction);
        DataSourceDTO dataSourceDTO = null;
        if (null != queryAction) {
            // No filter, task or project exist here, so only processors without dataFilterNames
            // survive getDataProcess, and those restricted by dataSourceNames must list the
            // resolved name.
            List<TmDataProcess> processors = getDataProcess(tmQueryAction, null, dataSourceName, null, null);
            dataSourceDTO = DataSourceDTOFactory.create(tmQueryAction, queryAction, dataSourceName, processors, true);
        }
        // Covers both a null QueryAction and a null result from the factory.
        if (dataSourceDTO != null) {
            //数据限制返回条数
            if (tmQueryAction.getLimit() != null) {
                dataSourceDTO.setLimit(tmQueryAction.getLimit());
            }
            // notArray is always copied, while limit and metadataFields are copied only when the
            // config sets them.
            dataSourceDTO.setNotArray(tmQueryAction.getNotArray());
            // 设置是否要输出元数据
            if (tmQueryAction.getMetadataFields() != null) {
                dataSourceDTO.setMetadataFields(tmQueryAction.getMetadataFields());
            }
            return dataSourceDTO;
        }
        return null;
    }

    /**
     * 创建无待办的批量数据源
     *
     * @param executeContext
     * @param dataSourceName
     * @param tmAction
     * @param tmDataFilter
     * @return
     */
    protected DataSourceDTO createBatchQueryWithoutBacklog(ExecuteContext executeContext, String dataSourceName, TmQueryAction tmAction, TmDataFilter tmDataFilter) {
        // Here the caller's name wins and the config name is only a fallback, the opposite
        // precedence of createDataSourceWithoutTask, createBatchQueryBacklog and create.
        dataSourceName = StringUtils.isEmpty(dataSourceName) ? tmAction.getName() : dataSourceName;
        List<QueryAction> actionList = new ArrayList<>();
        // One action is built per task in the context; null results are skipped, as in
        // createBatchQueryBacklog.
        for (TaskWithBacklogData task : executeContext.getTaskWithBacklogDataList()) {
            QueryAction queryAction = queryActionService.createQueryAction(executeContext.getDataStateCode(), tmAction, task, executeContext.getProjectData(), tmDataFilter, dataSourceName, executeContext);
            if (queryAction != null) {
                actionList.add(queryAction);
            }
        }

        // Unlike createBatchQueryBacklog, grouping by businessUnit runs even for a single action,
        // which then just gets an empty businessUnit map if it had none.
        if (CollectionUtils.isNotEmpty(actionList)) {
            // 如果需要合并 查询条件
            this.mergeQueryByBusinessUnit(actionList);
            // Task and project are passed as null, so any atmcBatchDataService processor gets no
            // task list here, unlike in createBatchQueryBacklog.
            List<TmDataProcess> processors = getDataProcess(tmAction, tmDataFilter, dataSourceName, null, null);
            return DataSourceDTOFactory.createDataSource(actionList, processors, dataSourceName, tmAction);
        }
        return null;
    }

    /**
     * 创建一个基于批量待办的数据源信息
     *
     * @param executeContext
     * @param dataSourceName
     * @param tmAction
     * @param taskWithBacklogDataList
     * @param projectData
     * @param tmDataFilter
     * @param isProject               是否按businessUnit分组合并
     * @return
     */
    protected DataSourceDTO createBatchQueryBacklog(ExecuteContext executeContext,
                                                    String dataSourceName,
                                                    TmQueryAction tmAction,
                                                    List<TaskWithBacklogData> taskWithBacklogDataList,
                                                    ProjectData projectData,
                                                    TmDataFilter tmDataFilter,
                                                    boolean isProject) {
        // The config's own name overrides the caller-supplied key when set.
        dataSourceName = StringUtils.isEmpty(tmAction.getName()) ? dataSourceName : tmAction.getName();
        List<QueryAction> actionList = new ArrayList<>();
        for (TaskWithBacklogData taskWithBacklogData : taskWithBacklogDataList) {
            // Only the plain query types are allowed in batch mode; any other type, such as
            // MIX_MERGE, aborts the whole batch with a BusinessException carrying the type, and a
            // null type throws NullPointerException from the string switch.
            switch (tmAction.getType()) {
                case "ATMC":
                case "ATMC_CHANGE":
                case "ESP":
                case "TM":
                case "RAWDATA":
                case "SD":
                case "LCDP":
                    QueryAction queryAction = queryActionService.createQueryAction(executeContext.getDataStateCode(), tmAction, taskWithBacklogData, projectData, tmDataFilter, dataSourceName, executeContext);
                    if (queryAction != null) {
                        actionList.add(queryAction);
                    }
                    break;
                default:
                    throw BusinessException.create(ErrorCodeEnum.AFC_NUM_10000.getErrCode(), String.format(messageUtils.getMessage("exception.num.10000"), tmAction.getType()));
            }
        }
        // A single action needs no merging. With isProject, actions are merged per equal
        // businessUnit; otherwise every action collapses into the first one. Example: three tasks
        // yielding A, B, C give [A'], where A' holds the union of all parameter arrays.
        if (actionList.size() > 1) {
            if (isProject) {
                this.mergeQueryByBusinessUnit(actionList);
            } else {
                QueryAction queryAction = mergeQuery(actionList);
                // mergeQuery removed the first action from actionList but left the rest there, so
                // the list is cleared before the merged action is put back as its only element.
                actionList.clear();
                actionList.add(queryAction);
            }
        }
        // getDataProcess only gives atmcBatchDataService a task list when a single task is passed;
        // passing null here leaves that to the loop below, which hands the first such processor
        // the full task list and project.
        List<TmDataProcess> processors = getDataProcess(tmAction, tmDataFilter, dataSourceName, null, projectData);
        for (TmDataProcess processor : processors) {
            if ("atmcBatchDataService".equals(processor.getServiceName())) {
                processor.setTaskWithBacklogDataList(taskWithBacklogDataList);
                processor.setProjectData(projectData);
                break;
            }
        }

        //创建DataSourceDTO对象
        DataSourceDTO dataSourceDTO = DataSourceDTOFactory.createDataSource(actionList, processors, dataSourceName, tmAction);
        if (dataSourceDTO != null) {
            //数据限制返回条数
            if (tmDataFilter != null) {
                // The filter limit is applied first, even if null, and a non-null config limit
                // then replaces it; e.g. filter 50 and config 10 give 10, while filter 50 and no
                // config limit give 50.
                dataSourceDTO.setLimit(tmDataFilter.getLimit());
            }
            if (tmAction.getLimit() != null) {
                dataSourceDTO.setLimit(tmAction.getLimit());
            }
            dataSourceDTO.setNotArray(tmAction.getNotArray());
            // 设置是否要输出元数据
            if (tmAction.getMetadataFields() != null) {
                dataSourceDTO.setMetadataFields(tmAction.getMetadataFields());
            }
        }
        return dataSourceDTO;
    }

    /**
     * 根据 {{@link QueryAction}} 的businessUnit信息把相同面向对象合并
     *
     * @param actions
     */
    private void mergeQueryByBusinessUnit(List<QueryAction> actions) {
        // Collectors.groupingBy rejects null keys, so missing businessUnit values are replaced by
        // empty maps first; all such actions then fall into one group.
        actions.forEach(act -> {
            if (act.getBusinessUnit() == null) {
                act.setBusinessUnit(new HashMap<>());
            }
        });
        List<QueryAction> list = new ArrayList<>();

        // Grouping relies on the businessUnit objects' equals, so maps with the same entries share
        // a group. The map from groupingBy has no fixed order, so the rebuilt list can differ in
        // order from the input. Example: A{bu x=1}, B{bu x=1}, C{no bu} become two entries: A
        // merged with B, and C.
        Map<Object, List<QueryAction>> group = actions.stream()
                .collect(Collectors.groupingBy(w -> w.getBusinessUnit()));

        for (Map.Entry<Object, List<QueryAction>> groupItem : group.entrySet()) {
            list.add(mergeQuery(groupItem.getValue()));
        }
        // The caller's list is replaced in place, which is how both batch builders see the merged
        // result.
        actions.clear();
        actions.addAll(list);
    }

    /**
     * 合并多个条件
     *
     * @param actions 多个条件
     * @return
     */
    private QueryAction mergeQuery(List<QueryAction> actions) {
        // Empty input gives null, and a single action is returned as is with the list untouched.
        if (actions.isEmpty()) {
            return null;
        }
        if (actions.size() == 1) {
            return actions.get(0);
        }
        // The first action is removed from the caller's list and becomes the merge target; its
        // paras map must be non-null and is modified in place, while its other fields stay as they
        // are.
        QueryAction firstAction = actions.remove(0);
        Map<String, Object> firstActionParams = firstAction.getParas();
        for (QueryAction action : actions) {
            // Actions without parameters add nothing and are skipped.
            if (action.getParas() == null) {
                continue;
            }
            // Keys the target lacks are copied over by reference. For a shared key, values are
            // combined only when both are JSONArray: new items are appended in order, and a
            // HashSet of seen items stops duplicates. Any other pairing keeps the target's value.
            // Example: target {a:[1,2], b:x} and other {a:[2,3], b:y, c:[9]} give {a:[1,2,3], b:x,
            // c:[9]}.
            for (Map.Entry<String, Object> requestParamsEntry : action.getParas().entrySet()) {
                String schema = requestParamsEntry.getKey();
                Object fields = requestParamsEntry.getValue();
                if (!firstActionParams.containsKey(schema)) {
                    firstActionParams.put(schema, fields);
                } else {
                    Object oriFieldsObj = firstActionParams.get(schema);
                    if (oriFieldsObj instanceof JSONArray) {
                        JSONArray oriFields = (JSONArray) oriFieldsObj;
                        Set<Object> compareSet = new HashSet<>();
                        if (fields instanceof JSONArray) {
                            JSONArray jsonArray = (JSONArray) fields;
                            compareSet.addAll(oriFields);
                            for (Object item : jsonArray) {
                                if (!compareSet.contains(item)) {
                                    oriFields.add(item);
                                    compareSet.add(item);
                                }
                            }
                        }

                    }


                }
            }
        }
        return firstAction;
    }

    /**
     * 数据源创建
     *
     * @param dataSourceName          数据源key
     * @param taskWithBacklogData     用于查询的工单
     * @param projectData             工单的项目信息
     * @param tmDataFilter            数据过滤器
     * @return
     */
    protected DataSourceDTO create(ExecuteContext executeContext, String dataSourceName,
                                   TmQueryAction tmAction, TaskWithBacklogData taskWithBacklogData,
                                   ProjectData projectData, TmDataFilter tmDataFilter) {
        // 优先使用数据查询配置的name
        dataSourceName = StringUtils.isEmpty(tmAction.getName()) ? dataSourceName : tmAction.getName();
        //创建DataSourceDTO对象
        DataSourceDTO dataSourceDTO = null;
        // The plain types build one QueryAction for this task; the two MIX types build a composite
        // from nested TmQueryAction configs through recursive calls.
        switch (tmAction.getType()) {
            case "ATMC":
            case "ATMC_CHANGE":
            case "ESP":
            case "TM":
            case "RAWDATA":
            case "SD":
            case "LCDP":
                QueryAction queryAction = queryActionService.createQueryAction(executeContext.getDataStateCode(), tmAction, taskWithBacklogData, projectData, tmDataFilter, dataSourceName, executeContext);
                // A missing QueryAction returns null right away, skipping the limit copy and
                // addExtendedData.
                if (queryAction == null) {
                    return null;
                }
                List<TmDataProcess> processors = getDataProcess(tmAction, tmDataFilter, dataSourceName, taskWithBacklogData, projectData);
                dataSourceDTO = DataSourceDTOFactory.create(tmAction, queryAction, dataSourceName, processors, true);
                break;
            case "MIX_MERGE":
                // Both sides are required: a missing left or an empty rightList is a configuration
                // error raised as IllegalArgumentException.
                if (tmAction.getLeft() == null) {
                    throw new IllegalArgumentException("合并数据集的左边是null");
                }
                if (CollectionUtils.isEmpty(tmAction.getRightList())) {
                    throw new IllegalArgumentException("合并数据集的右边是null");
                }
                // The left side is built recursively with an empty key, so its own config name, if
                // set, becomes its name; if it yields null, the whole composite is null.
                DataSourceDTO left = this.create(executeContext, "", tmAction.getLeft(), taskWithBacklogData, projectData, tmDataFilter);
                if (left == null) {
                    return null;
                }
                List<DataSourceDTO> rightList = new ArrayList<>();
                int index = 0;
                for (TmQueryAction tmQueryAction : tmAction.getRightList()) {
                    // Right sides are keyed 0, 1, 2 by position unless their config names
                    // override. A right side that returns null is still added, so rightList keeps
                    // one entry per configured right query.
                    DataSourceDTO dataSourceBase = create(executeContext, "" + index, tmQueryAction, taskWithBacklogData,
                            projectData, tmDataFilter);
                    rightList.add(dataSourceBase);
                    index++;
                }
                dataSourceDTO = new DataSourceDTO();
                dataSourceDTO.setType("MIX_MERGE");
                dataSourceDTO.setLeft(left);
                dataSourceDTO.setRightList(rightList);
                dataSourceDTO.setName(dataSourceName);

                // Identity and keys come from the left config and the action from the built left
                // DTO, so the composite reports the left side's actionId, dataKeys and action.
                dataSourceDTO.setActionId(tmAction.getLeft().getActionId());
                dataSourceDTO.setDataKeys(tmAction.getLeft().getDataKeys());
                // A left query that yields no QueryAction has already returned null above, so left
                // is set here.
                dataSourceDTO.setAction(left.getAction());

                // Processors for the composite are chosen from the outer config under the outer
                // name; the nested calls chose processors for each side separately.
                processors = getDataProcess(tmAction, tmDataFilter, dataSourceName, taskWithBacklogData, projectData);
                dataSourceDTO.setDataSourceProcessors(processors);
                break;
            // Built the same way as MIX_MERGE, with the config's override value also copied onto
            // the composite.
            case "MIX_LEFT_JOIN":
                if (tmAction.getLeft() == null) {
                    throw new IllegalArgumentException("合并数据集的左边是null");
                }
                if (CollectionUtils.isEmpty(tmAction.getRightList())) {
                    throw new IllegalArgumentException("合并数据集的右边是null");
                }
                left = this.create(executeContext, "", tmAction.getLeft(), taskWithBacklogData, projectData, tmDataFilter);
                if (left == null) {
                    return null;
                }
                rightList = new ArrayList<>();
                index = 0;
                for (TmQueryAction tmQueryAction : tmAction.getRightList()) {
                    DataSourceDTO dataSourceBase = create(executeContext, "" + index, tmQueryAction, taskWithBacklogData,
                            projectData, tmDataFilter);
                    rightList.add(dataSourceBase);
                    index++;
                }
                dataSourceDTO = new DataSourceDTO();
                dataSourceDTO.setType("MIX_LEFT_JOIN");
                dataSourceDTO.setLeft(left);
                dataSourceDTO.setRightList(rightList);
                dataSourceDTO.setName(dataSourceName);

                dataSourceDTO.setActionId(tmAction.getLeft().getActionId());
                dataSourceDTO.setDataKeys(tmAction.getLeft().getDataKeys());
                dataSourceDTO.setAction(left.getAction());

                dataSourceDTO.setOverride(tmAction.getOverride());

                processors = getDataProcess(tmAction, tmDataFilter, dataSourceName, taskWithBacklogData, projectData);
                dataSourceDTO.setDataSourceProcessors(processors);
                break;
        }
        if (dataSourceDTO != null) {
            //数据限制返回条数
            if (tmDataFilter != null) {
                // The filter is passed into every nested call, so its limit applies to each side
                // as well as to the composite; a non-null config limit then replaces the filter's.
                dataSourceDTO.setLimit(tmDataFilter.getLimit());
            }
            if (tmAction.getLimit() != null) {
                dataSourceDTO.setLimit(tmAction.getLimit());
            }
            dataSourceDTO.setNotArray(tmAction.getNotArray());
            // 设置是否要输出元数据
            if (tmAction.getMetadataFields() != null) {
                dataSourceDTO.setMetadataFields(tmAction.getMetadataFields());
            }
            dataSourceDTO.setTitle(tmAction.getTitle());
        }
        // Backlog identifiers of the current task are attached after the limits, composites
        // included.
        addExtendedData(taskWithBacklogData, dataSourceDTO);
        return dataSourceDTO;
    }

    /**
     * Requires a non-null dataSourceDTO; an existing extendedData map is kept and added to. Only
     * the first backlog entry and its first workitem are read, and without a task or backlog the
     * map is left as it is, created empty if absent.
     */
    public void addExtendedData(TaskWithBacklogData taskWithBacklogData, DataSourceDTO dataSourceDTO) {
        if (dataSourceDTO.getExtendedData() == null) {
            dataSourceDTO.setExtendedData(new HashMap<>());
        }
        if (taskWithBacklogData != null && CollectionUtils.isNotEmpty(taskWithBacklogData.getBacklog())) {
            // __workitemSqlId takes the backlogId and __processSerialNumber the task's serial
            // number; __workitemId is the workitemId value of the first workitem map, written only
            // when that list is non-empty.
            dataSourceDTO.getExtendedData().put("__workitemSqlId", taskWithBacklogData.getBacklog().get(0).getBacklogId());
            dataSourceDTO.getExtendedData().put("__processSerialNumber", taskWithBacklogData.getProcessSerialNumber());
            if (CollectionUtils.isNotEmpty(taskWithBacklogData.getBacklog().get(0).getWorkitemList())) {
                dataSourceDTO.getExtendedData().put("__workitemId", taskWithBacklogData.getBacklog().get(0).getWorkitemList().get(0).get("workitemId"));
            }
        }
    }

    /**
     * 获取数据处理端点配置
     *
     * @param tmQueryAction           数据查询信息结构
     * @param tmDataFilter            数据过滤器
     * @param dataSourceKey           数据源key
     * @param taskWithBacklogData     用于查询的工单
     * @return 数据处理端点配置
     */
    protected List<TmDataProcess> getDataProcess(TmQueryAction tmQueryAction,
                                                 TmDataFilter tmDataFilter,
                                                 String dataSourceKey,
                                                 TaskWithBacklogData taskWithBacklogData,
                                                 ProjectData projectData) {
        // Returns an empty list when the config has no processors.
        List<TmDataProcess> processors = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(tmQueryAction.getDataProcessors())) {
            // Pass one, only with a filter that has a code: processors naming that code in
            // dataFilterNames. Processors tied to other filters, or to any filter when none is
            // given, are dropped.
            if (tmDataFilter != null && StringUtils.isNotEmpty(tmDataFilter.getCode())) {
                for (TmDataProcess dataSourceProcessor : tmQueryAction.getDataProcessors()) {
                    if (CollectionUtils.isNotEmpty(dataSourceProcessor.getDataFilterNames())) {
                        if (dataSourceProcessor.getDataFilterNames().contains(tmDataFilter.getCode()) && !"executeCompleted".equals(dataSourceProcessor.getActivePoint())) {
                            processors.add(dataSourceProcessor.clone());
                        }
                    }
                }
            }
            // Pass two: processors with no dataFilterNames, kept when dataSourceNames is empty or
            // contains dataSourceKey. Both passes skip the executeCompleted active point, and
            // filter-bound processors come before general ones. Example: P1 {filters [f1]}, P2
            // {sources [ds1]}, P3 {} with filter f1 and key ds2 yield [P1, P3].
            for (TmDataProcess dataSourceProcessor : tmQueryAction.getDataProcessors()) {
                if (CollectionUtils.isEmpty(dataSourceProcessor.getDataFilterNames())) {
                    if(CollectionUtils.isEmpty(dataSourceProcessor.getDataSourceNames())||dataSourceProcessor.getDataSourceNames().contains(dataSourceKey)){
                        if (!"executeCompleted".equals(dataSourceProcessor.getActivePoint())) {
                            // Each kept processor is added as its clone(), and the setters below
                            // act on those returned objects.
                            processors.add(dataSourceProcessor.clone());
                        }
                    }
                }
            }
        }
        for(TmDataProcess processor : processors){
            // These two services get the single task and project, null included.
            if("atmcDataService".equals(processor.getServiceName())||"recommendProcessService".equals(processor.getServiceName())){
                processor.setTaskWithBacklogData(taskWithBacklogData);
                processor.setProjectData(projectData);
            }
            // The batch service gets a one-element task list only when a task is given;
            // createBatchQueryBacklog passes null and attaches the full list itself.
            if(StringUtils.equals("atmcBatchDataService", processor.getServiceName()) && taskWithBacklogData != null){
                processor.setTaskWithBacklogDataList(Lists.newArrayList(taskWithBacklogData));
                processor.setProjectData(projectData);
            }
        }

        return processors;
    }
}
