/*
 * Bean for a task detail that gathers its data states along with top-level operations and submit
 * actions; Lombok setters return this, so calls can be chained.
 */
package com.drarenor.athena.athenadeployer.domain.pageView.work;

import com.drarenor.athena.athenadeployer.domain.pageView.work.operation.TaskOperationWork;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

import org.springframework.util.CollectionUtils;

@Data
@Accessors(chain = true)
public class TaskDetailWork {
    private List<TaskDetailDataStateWork> dataStates;
    private List<? extends TaskOperationWork> operations;
    private List<DataSourceWork> submitActions;

    public void addDataState(TaskDetailDataStateWork dataState) {
        // A null or empty list is replaced with a fresh ArrayList, so the first add never hits
        // null; a non-empty list set earlier is added to in place.
        if (CollectionUtils.isEmpty(dataStates)) {
            dataStates = new ArrayList<>();
        }
        dataStates.add(dataState);
    }
}
