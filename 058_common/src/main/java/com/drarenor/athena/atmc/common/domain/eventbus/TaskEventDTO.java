/*
 * Groups a BPM process, a task, a main task and a project card into one serializable object, with
 * Lombok-generated accessors, equality and toString.
 */
package com.drarenor.athena.atmc.common.domain.eventbus;

import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.http.domain.Task;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TaskEventDTO implements Serializable {
    private BpmProcess bpmProcess;
    private Task task;
    private Task mainTask;
    private ProjectCardDTO projectCardDTO;
}
