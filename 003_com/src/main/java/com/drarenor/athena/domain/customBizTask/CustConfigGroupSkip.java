/*
 * One group entry: the tasks in the group and their skip conditions, with Lombok-generated
 * accessors.
 */
package com.drarenor.athena.domain.customBizTask;

import com.drarenor.athena.domain.core.Task;

import java.util.List;

import lombok.Data;

@Data
public class CustConfigGroupSkip {
    private List<Task> bizTasks;
    private List<CustGroupSkipCondition> customSkipConditions;
}
