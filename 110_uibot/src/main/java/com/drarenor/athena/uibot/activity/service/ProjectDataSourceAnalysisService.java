/*
 * Builds a DataSourceSetDTO for a project's tasks from named query actions, using create and the
 * batch-query helpers of DataSourceAnalysisServiceBase. If any task is a UserTask or WaitingTask,
 * each query becomes one batch backlog query when merge query is enabled, otherwise one data
 * source per backlog entry. Without such a task, each query becomes one source per task when it
 * has a left value, otherwise a batch query without backlog data. Per-item sources are wrapped in
 * a MIX_UNION that takes its keys and metadata from the first item. Data processors active at
 * "executeCompleted" are then gathered across all queries.
 */
package com.drarenor.athena.uibot.activity.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmDataFilter;
import com.drarenor.athena.uibot.activity.domain.TmDataProcess;
import com.drarenor.athena.uibot.activity.domain.TmDataState;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.support.atmc.domain.ActivityData;
import com.drarenor.athena.uibot.support.atmc.domain.BacklogData;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

/**
 * 代办任务类型的数据源解析器
 */
@Service
public class ProjectDataSourceAnalysisService extends DataSourceAnalysisServiceBase {

    /**
     * 代办任务类型的数据源解析
     *
     * @param executeContext
     * @param tmActivity
     * @param dataSources
     * @param tmDataFilter
     * @return
     */
    public DataSourceSetDTO analysis(ExecuteContext executeContext, TmActivity tmActivity, Map<String, TmQueryAction> dataSources, TmDataFilter tmDataFilter) {
        // An empty map returns this set before either list is attached to it.
        DataSourceSetDTO dataSourceSet = new DataSourceSetDTO();
        // 如果没有数据源，则返回空
        if (dataSources.size() == 0) {
            return dataSourceSet;
        }

        List<DataSourceDTO> dataSourceList = new ArrayList<>();
        dataSourceSet.setDataSourceList(dataSourceList);
        dataSourceSet.setDataProcess(new ArrayList<>());

        // One UserTask or WaitingTask among the tasks switches every query into user-task
        // handling. For example, tasks [ServiceTask, UserTask] give true.
        boolean isUserTask = false;
        List<TaskWithBacklogData> taskWithBacklogDataList = executeContext.getTaskWithBacklogDataList();
        for (TaskWithBacklogData taskWithBacklogData : taskWithBacklogDataList) {
            if ("UserTask".equals(taskWithBacklogData.getBpmActivityType()) ||
                "WaitingTask".equals(taskWithBacklogData.getBpmActivityType())) {
                isUserTask = true;
                break;
            }
        }
        for (Map.Entry<String, TmQueryAction> dataSourceEntry : dataSources.entrySet()) {
            if (isUserTask) {
                // Evaluated for each entry although it does not depend on the entry; it requires
                // pages and their data states to be non-null.
                Optional<TmDataState> dataStates = tmActivity.getPages().getDataStates().stream().filter(s -> s.getMergeQuery() != null && s.getMergeQuery()).findFirst();
                // Merging applies when the page-level flag is TRUE or any data state has
                // mergeQuery true. In that case all tasks go into one batch source instead of one
                // source per backlog.
                if (Boolean.TRUE.equals(tmActivity.getPages().getMergeQuery()) || dataStates.isPresent()) {
                    DataSourceDTO dataSourceDTO = createBatchQueryBacklog(executeContext, dataSourceEntry.getKey(), dataSourceEntry.getValue(),
                            executeContext.getTaskWithBacklogDataList(), executeContext.getProjectData(), tmDataFilter, true);

                    if (dataSourceDTO != null) {
                        // Metadata is copied from the query action here; the per-backlog branch
                        // below does not copy it at this level.
                        dataSourceDTO.setMetadataFields(dataSourceEntry.getValue().getMetadataFields());
                        dataSourceList.add(dataSourceDTO);
                    }

                } else {
                    DataSourceDTO dataSourceDTO = createProjectUserTaskDataSource(executeContext, tmDataFilter, dataSourceEntry);
                    if (dataSourceDTO != null) {
                        dataSourceList.add(dataSourceDTO);
                    }
                }
            } else {
                // Queries with a left value get one source per task; the rest get a single batch
                // query built without backlog data.
                if (dataSourceEntry.getValue().getLeft() != null) {
                    DataSourceDTO dataSourceDTO = createProjectNotUserTaskDataSource(executeContext, tmDataFilter, dataSourceEntry);
                    if (dataSourceDTO != null) {
                        dataSourceList.add(dataSourceDTO);
                    }
                } else {
                    DataSourceDTO dataSourceBase = createBatchQueryWithoutBacklog(executeContext, dataSourceEntry.getKey(), dataSourceEntry.getValue(), tmDataFilter);
                    if (dataSourceBase != null) {
                        dataSourceBase.setMetadataFields(dataSourceEntry.getValue().getMetadataFields());
                        dataSourceList.add(dataSourceBase);
                    }
                }
            }
        }

        // Collected in a separate pass over all queries, including those that produced no data
        // source, in the map's iteration order.
        for (TmQueryAction queryAction : dataSources.values()) {
            if (CollectionUtils.isNotEmpty(queryAction.getDataProcessors())) {
                for (TmDataProcess dataProcessor : queryAction.getDataProcessors()) {
                    if ("executeCompleted".equals(dataProcessor.getActivePoint())) {
                        dataSourceSet.getDataProcess().add(dataProcessor);
                    }
                }
            }
        }

        return dataSourceSet;
    }

    /**
     * 非代办任务时，按每个任务分别创建数据源，多个时合并为MIX_UNION
     *
     * @param executeContext
     * @param tmDataFilter
     * @param dataSourceEntry
     * @return
     */
    private DataSourceDTO createProjectNotUserTaskDataSource(ExecuteContext executeContext, TmDataFilter tmDataFilter, Map.Entry<String, TmQueryAction> dataSourceEntry) {
        List<DataSourceDTO> projectDataSourceList = new ArrayList<>();
        List<TaskWithBacklogData> taskWithBacklogDataList = executeContext.getTaskWithBacklogDataList();
        for (TaskWithBacklogData task : taskWithBacklogDataList) {
            // The ActivityData only wraps the project and one task; just its project is handed to
            // create.
            ActivityData newActivityData = new ActivityData();
            newActivityData.setProject(executeContext.getProjectData());

            // create receives the object returned by task.copy() rather than the task held in the
            // context.
            TaskWithBacklogData newTaskWithBacklogData = task.copy();
            List<TaskWithBacklogData> singleTaskList = new ArrayList<>();
            singleTaskList.add(newTaskWithBacklogData);
            newActivityData.setTasks(singleTaskList);

            DataSourceDTO dataSourceBase = create(executeContext, dataSourceEntry.getKey(), dataSourceEntry.getValue(),
                    newTaskWithBacklogData, newActivityData.getProject(), tmDataFilter);

            if (dataSourceBase != null) {
                projectDataSourceList.add(dataSourceBase);
            }
        }

        // A single source is returned unwrapped, without a union around it.
        if (projectDataSourceList.size() == 1) {
            DataSourceDTO dataSourceBase = projectDataSourceList.get(0);
            return dataSourceBase;
        } else if (projectDataSourceList.size() > 1) {
            // For example, three tasks give three union items. The union's actionId, name, data
            // keys, processors and metadata all come from item 0.
            DataSourceDTO unionDataSource = new DataSourceDTO();
            List<DataSourceDTO> unionItems = new ArrayList<>();
            for (DataSourceDTO dataSourceBase : projectDataSourceList) {
                unionItems.add(dataSourceBase);
            }
            unionDataSource.setType("MIX_UNION");
            unionDataSource.setActionId(projectDataSourceList.get(0).getActionId());
            unionDataSource.setName(projectDataSourceList.get(0).getName());

            unionDataSource.setUnionItems(unionItems);
            unionDataSource.setDataKeys(projectDataSourceList.get(0).getDataKeys());
            unionDataSource.setDataSourceProcessors(projectDataSourceList.get(0).getDataSourceProcessors());

            unionDataSource.setMetadataFields(projectDataSourceList.get(0).getMetadataFields());
            return unionDataSource;
        }
        // Returns null when there are no tasks or every create returned null; analysis then adds
        // nothing for this query.
        return null;
    }

    /**
     * 代办任务时，按每个代办分别创建数据源，多个时合并为MIX_UNION
     *
     * @param executeContext
     * @param tmDataFilter
     * @param dataSourceEntry
     * @return
     */
    private DataSourceDTO createProjectUserTaskDataSource(ExecuteContext executeContext, TmDataFilter tmDataFilter, Map.Entry<String, TmQueryAction> dataSourceEntry) {
        List<DataSourceDTO> projectDataSourceList = new ArrayList<>();

        List<TaskWithBacklogData> taskWithBacklogDataList = executeContext.getTaskWithBacklogDataList();
        for (TaskWithBacklogData task : taskWithBacklogDataList) {
            // Tasks with no backlog contribute no source; the second check repeats this one.
            if (CollectionUtils.isEmpty(task.getBacklog())) {
                continue;
            }
            List<BacklogData> backlogDatas = task.getBacklog();
            if (CollectionUtils.isEmpty(backlogDatas)) {
                continue;
            }

            // One source per backlog entry. For example, a task with two backlogs yields two task
            // copies, each carrying only one backlog.
            for (BacklogData backlogData : backlogDatas) {
                ActivityData newActivityData = new ActivityData();
                newActivityData.setProject(executeContext.getProjectData());
                TaskWithBacklogData newTaskWithBacklogData = task.copy();
                List<BacklogData> backlogDataArrayList = new ArrayList<>();
                backlogDataArrayList.add(backlogData);
                newTaskWithBacklogData.setBacklog(backlogDataArrayList);
                List<TaskWithBacklogData> singleTaskList = new ArrayList<>();
                singleTaskList.add(newTaskWithBacklogData);
                newActivityData.setTasks(singleTaskList);

                DataSourceDTO dataSourceBase = create(executeContext, dataSourceEntry.getKey(), dataSourceEntry.getValue(),
                        newTaskWithBacklogData, newActivityData.getProject(), tmDataFilter);

                if (dataSourceBase != null) {
                    projectDataSourceList.add(dataSourceBase);
                }
            }
        }

        // Like the non-user-task union, this one copies processors and metadata fields from the
        // first item.
        if (projectDataSourceList.size() == 1) {
            return projectDataSourceList.get(0);
        } else if (projectDataSourceList.size() > 1) {
            DataSourceDTO unionDataSource = new DataSourceDTO();
            List<DataSourceDTO> unionItems = new ArrayList<>();
            for (DataSourceDTO dataSourceBase : projectDataSourceList) {
                unionItems.add(dataSourceBase);
            }
            unionDataSource.setType("MIX_UNION");
            unionDataSource.setActionId(projectDataSourceList.get(0).getActionId());
            unionDataSource.setName(projectDataSourceList.get(0).getName());
            unionDataSource.setUnionItems(unionItems);
            unionDataSource.setDataKeys(projectDataSourceList.get(0).getDataKeys());
            unionDataSource.setDataSourceProcessors(projectDataSourceList.get(0).getDataSourceProcessors());
            unionDataSource.setMetadataFields(projectDataSourceList.get(0).getMetadataFields());
            return unionDataSource;
        }
        // Returns null when no backlog produced a source, so analysis adds nothing for this query.
        return null;
    }
}
