/*
 * Wraps a task detail's list of data states; Lombok setters return this for chaining.
 */
package com.drarenor.athena.athenadeployer.domain.pageView.design;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TaskDetailDesign {
    private List<TaskDetailDataStateDesign> dataStates;
}
