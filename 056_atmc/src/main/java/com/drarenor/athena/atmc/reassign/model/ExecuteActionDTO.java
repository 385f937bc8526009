/*
 * Lombok data holder for executing an action: a type code, the task, work item and activity, the
 * acting user, a new performer and department, and a backlog id, built by builder or constructor.
 */
package com.drarenor.athena.atmc.reassign.model;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ExecuteActionDTO {
    private int executeType;
    private Task task;
    private BpmActivityWorkitem workitem;
    private BpmActivity activity;
    private AuthoredUser user;
    private String newPerformerId;
    private String newDeptId;
    private Long backlogId;
}
