/*
 * Bean for one data state of a task detail, pairing a code and a data filter code with its
 * operations and submit actions, with Lombok-generated accessors whose setters return this for
 * chaining.
 */
package com.drarenor.athena.athenadeployer.domain.pageView.work;

import com.drarenor.athena.athenadeployer.domain.pageView.work.operation.TaskOperationWork;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TaskDetailDataStateWork {
    private String code;
    private String dataFilterCode;
    private List<? extends TaskOperationWork> operations;
    private List<DataSourceWork> submitActions;
}
